/*
 * Static helpers used across the app: first-run preferences, sizing views after layout, reading
 * EPG times in GMT+2 and formatting them in a chosen zone, formatting Unix timestamps, network and
 * device queries, and starting a video player. Three static fields are shared state. prefs is set
 * by initDefaultSettings, progressDialog by showProgress and dismissed by dismissProgress, and
 * downloadThread is read by isDownloadRunning. fetchBitmap and isUserActive do their network work
 * in an AsyncTask but wait on get(), so the calling thread blocks until the result arrives.
 */
package com.valbelor.xtremeplay.pro.Utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.valbelor.xtremeplay.pro.Player.PlayerActivity;
import com.valbelor.xtremeplay.pro.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AppUtils {

    /**
     * Holds only the dialog from the latest showProgress call, which is the one dismissProgress
     * acts on.
     */
    public static ProgressDialog progressDialog;
    /**
     * Null until initDefaultSettings has run.
     */
    public static PrefsManager prefs;
    /** The guide download thread that LiveListFragment.startBackgroundTask started last. */
    public static Thread downloadThread;

    /**
     * The defaults are written only while "AppStart" reads false. Setting it to true in the same
     * block keeps later calls from overwriting the user's changes. The locale and the time-zone
     * label list are computed on every call, even when nothing is written.
     */
    public static void initDefaultSettings(Context context) {
        prefs = PrefsManager.getInstance(context);
        boolean isAppStart = prefs.getBoolean("AppStart");
        String locAuto = Locale.getDefault().getLanguage();
        ArrayList<String> timeZones = TimeZoneUtils.getAllTimeZoneLabels();
        if (!isAppStart) {
            prefs.putBoolean("AppAutoLocale", true);
            prefs.putBoolean("AppStart", true);
            prefs.putBoolean("AutoMode", true);
            prefs.putBoolean("ThiefMode", true);
            prefs.putBoolean("PlayerMode", true);
            prefs.putBoolean("EPGAuto", false);
            prefs.putBoolean("EPGAutoTimeZone", true);
            prefs.putBoolean("ParentAllSwitch", true);
            prefs.putString("AppLocale", locAuto);
            prefs.putString("UserAgent", context.getString(R.string.app_name));
            // This is the first label from TimeZoneUtils.getAllTimeZoneLabels, in "GMT±h:mm id"
            // form, not a bare zone ID.
            prefs.putString("EPGTimeZone", timeZones.get(0));
            prefs.putString("StreamFormat", ".ts");
            prefs.putInt("LiveLayoutMode", 1);
            prefs.putInt("MovieLayoutMode", 0);
            prefs.putInt("SeriesLayoutMode", 0);
        }
    }

    /**
     * Sets the height to 1.5 times the measured width once, after the next layout pass; width 200
     * px gives height 300. The listener removes itself first, so the requestLayout it triggers
     * does not run it again. removeGlobalOnLayoutListener is the name used before API 16. The view
     * must already have layout params.
     */
    public static void setViewHeightFromWidth(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width  = view.getMeasuredWidth();
                int height =  (int) (width * 1.5);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.requestLayout();
            }
        });
    }

    /**
     * Same pattern as setViewHeightFromWidth, but dividing: width 300 px gives height 200.
     */
    public static void setViewHeightFromWidthDivided(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width  = view.getMeasuredWidth();
                int height =  (int) (width / 1.5);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.requestLayout();
            }
        });
    }

    /**
     * Same pattern, setting the width to 1.77 times the measured height, close to 16:9. Height 100
     * px gives width 177, because the cast truncates.
     */
    public static void setViewWidthFromHeight(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int height  = view.getMeasuredHeight();
                int width =  (int) (height * 1.77);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.requestLayout();
            }
        });
    }

    /**
     * The view is focusable, by key and in touch mode, only when isTablet reports a large or
     * extra-large screen.
     */
    public static void setFocusableForTv(Context context, View view) {
        view.setFocusable(isTablet(context));
        view.setFocusableInTouchMode(isTablet(context));
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Expects "H:mm" or "HH:mm", so "21:30" gives 1290. Text without a colon throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static int parseTimeToMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Handles a programme that crosses midnight by adding a day. For start 23:00, end 01:00 and
     * now 00:30: start is 1380, end becomes 1500 and now becomes 1470, so (1470 - 1380) * 100 /
     * 120 = 75. timeNow must not be null. The result is not limited to 0..100.
     */
    public static int calculateProgressPercent(String timeNow, String timeStart, String timeEnd) {
        if (timeStart == null | timeEnd == null) {
            return 0;
        }
        int currentTime = parseTimeToMinutes(timeNow);
        int startTime = parseTimeToMinutes(timeStart);
        int endTime = parseTimeToMinutes(timeEnd);
        if (endTime < startTime) {
            endTime += 24 * 60;
        }
        int totalDuration = endTime - startTime;
        // Only equal start and end times reach this branch, because an earlier end time was
        // already moved to the next day.
        if (totalDuration <= 0) {
            return 0;
        }
        if (currentTime < startTime) {
            currentTime += 24 * 60;
        }
        return ((currentTime - startTime) * 100) / totalDuration;
    }

    /**
     * Splits the "yyyy:MM:dd:HH:mm" text from formatEpgDateTime into five fields in that order.
     * Fewer than five tokens throws NoSuchElementException, and extra tokens are ignored.
     * StringTokenizer skips empty fields between adjacent colons instead of returning them.
     */
    public static List<String> splitColonFields(String dateTime) {
        List<String> colonFields = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(dateTime,":");
        String year = st.nextToken();
        String month = st.nextToken();
        String day = st.nextToken();
        String hour = st.nextToken();
        String minute = st.nextToken();
        colonFields.add(year);
        colonFields.add(month);
        colonFields.add(day);
        colonFields.add(hour);
        colonFields.add(minute);
        return colonFields;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatEpgDateTime(String epgTime, String timeZone) {
        if (TextUtils.isEmpty(epgTime)){
            return null;
        }
        String formatted;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+2");
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(epgTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            formatted = formatter.format(date);
        } catch (ParseException e) {
            formatted = null;
        }
        return formatted;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatEpgDate(String epgTime, String timeZone) {
        if (TextUtils.isEmpty(epgTime)){
            return null;
        }
        String formatted;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+2");
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(epgTime);
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM");
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            formatted = formatter.format(date);
        } catch (ParseException e) {
            formatted = null;
        }
        return formatted;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatEpgTime(String epgTime, String timeZone) {
        if (TextUtils.isEmpty(epgTime)){
            return null;
        }
        String formatted;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+2");
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(epgTime);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            formatted = formatter.format(date);
        } catch (ParseException e) {
            formatted = null;
        }
        return formatted;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatEpgTimeCompact(String epgTime, String timeZone) {
        if (TextUtils.isEmpty(epgTime)){
            return null;
        }
        String formatted;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone tz = TimeZone.getTimeZone("GMT+2");
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(epgTime);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            formatted = formatter.format(date);
        } catch (ParseException e) {
            formatted = null;
        }
        return formatted;
    }

    /**
     * Falls back to defaultValue for null, empty, or any text containing "null", so "nullable" is replaced
     * too. The null test comes first, so the non-short-circuit | never sees null.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        if (value == null || value.isEmpty() | value.contains("null") ) {
            return defaultValue;
        }
        return value;
    }

    /**
     * data must not be null, since isEmpty would throw on it. Empty text and any text
     * Float.parseFloat rejects, such as "abc", both give 0.
     */
    public static float parseFloatSafe(String data) {
        if (data.isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(data);
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatUnixDateTime(String timestamp, String defaultValue) {
        if (timestamp.equals("null")) {
            return defaultValue;
        }
        long unixSeconds = Long.parseLong(timestamp);
        Date date = new Date(unixSeconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy z");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatUnixDate(String timestamp, String defaultValue) {
        if (timestamp.equals("null")) {
            return defaultValue;
        }
        long unixSeconds = Long.parseLong(timestamp);
        Date date = new Date(unixSeconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    /** As formatUnixDate, but any timestamp that does not parse falls back to defaultValue too. */
    public static String normalizeDate(String timestamp, String defaultValue) {
        try {
            return formatUnixDate(timestamp, defaultValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Whole days from startDate to the later of endDate and today, both "dd/MM/yyyy"; an empty
     * startDate means today. For example, endDate ten days ahead and startDate empty gives 10. If
     * endDate does not parse, firstDate stays null and the comparison throws.
     */
    public static int daysBetween(String endDate, String startDate) {
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date firstDate = null;
        Date secondDate = null;
        Date today = null;
        try {
            firstDate = dates.parse(endDate);
            if (!startDate.equals("")){
                secondDate = dates.parse(startDate);
            }
            // Formatting and then parsing drops the time of day, so today is midnight, and an
            // endDate of today is not after it.
            today = dates.parse(dates.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int day1, month1, year1;
        if (firstDate.after(today)) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(firstDate);
            year1 = cal1.get(Calendar.YEAR);
            month1 = cal1.get(Calendar.MONTH);
            day1 = cal1.get(Calendar.DAY_OF_MONTH);
        }
        else {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(today);
            year1 = cal1.get(Calendar.YEAR);
            month1 = cal1.get(Calendar.MONTH);
            day1 = cal1.get(Calendar.DAY_OF_MONTH);
        }
        Calendar cal2 = Calendar.getInstance();
        // With startDate empty, cal2 keeps the current moment; only its year, month and day are used.
        if (!startDate.equals("")){
            cal2.setTime(secondDate);
        }
        int year2 = cal2.get(Calendar.YEAR);
        int month2 = cal2.get(Calendar.MONTH);
        int day2 = cal2.get(Calendar.DAY_OF_MONTH);
        Calendar endCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        // clear() zeroes every field before the date is set, so both calendars sit at midnight and
        // only their dates differ.
        endCalendar.clear();
        endCalendar.set(year1, month1, day1);
        startCalendar.clear();
        startCalendar.set(year2, month2, day2);
        long millis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        // Rounded, as a day across a clock change is an hour shorter or longer.
        return (int) Math.round(millis / (24 * 60 * 60 * 1000d));
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTimeDots(){
        SimpleDateFormat ft = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        ft.setTimeZone(TimeZone.getDefault());
        return ft.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTimeCompact(){
        // Fourteen digits with no separators, day first.
        SimpleDateFormat ft = new SimpleDateFormat("ddMMyyyyHHmmss");
        ft.setTimeZone(TimeZone.getDefault());
        return ft.format(new Date());
    }


        /**
         * Returns the first non-loopback address of the requested family, scanning in the order
         * the system lists interfaces and addresses. An address counts as IPv6 when its text
         * contains ':'. IPv6 text is uppercased with any zone suffix after '%' removed, so
         * "fe80::1%wlan0" becomes "FE80::1". An empty string means no match or an exception.
         */
        public static String getLocalIpAddress(boolean useIPv4) {
        String address = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (useIPv4) {
                            if (isIPv4) {
                                address = sAddr;
                                return address;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                address = delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                                return address;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // eat exceptions
        return address;
    }

    /**
     * The caller blocks until the task ends: up to 1.5 s to connect and 1 s of waiting on each
     * read. The result is null for a non-200 response, any exception, or data BitmapFactory cannot
     * decode. The params argument is not read; the url captured from the enclosing method is used.
     */
    public static Bitmap fetchBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bmp;
                    try {
                        URL imageUrl = new URL(url);
                        HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
                        InputStream stream;
                        con.setDoInput(true);
                        con.setReadTimeout(1000);
                        con.setConnectTimeout(1500);
                        con.connect();
                        if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                            stream = con.getInputStream();
                            bmp = BitmapFactory.decodeStream(stream);
                            stream.close();
                            con.disconnect();
                            return bmp;
                        }
                        con.disconnect();
                    } catch (Exception ignored) {}
                    return null;
                }
            }.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * & binds tighter than |, so this is true for the manufacturer test together with a "mitv"
     * model, or for any "mibox" model whatever the manufacturer.
     */
    public static boolean isXiaomiTv() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi") & Build.MODEL.toLowerCase().contains("mitv") | Build.MODEL.toLowerCase().contains("mibox");
    }

    /**
     * Fetches the app's public store page in English, waiting up to 30 s. It finds elements whose
     * own text contains "Current Version" and keeps the own text of the last sibling of the last
     * such element. Returns null when no element matches, and an empty string when the fetch or
     * parse throws.
     */
    public static String fetchPlayStoreVersion() {
        String playStoreVersion = null;
        try {
            String appUrl = "https://play.google.com/store/apps/details?id=" + "com.valbelor.xtremeplay.pro" + "&hl=en";
            Connection con = Jsoup.connect(appUrl);
            con.timeout(30 * 1000);
            con.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            con.referrer("http://www.google.com");
            Element document = con.get();
            if (document != null)
            {
                for (Element version : document.getElementsContainingOwnText("Current Version")) {
                    if (version.siblingElements() != null) {
                        Iterator<Element> versionNos = version.siblingElements().iterator();
                        while (versionNos.hasNext()) {
                            playStoreVersion = versionNos.next().ownText();
                        }
                    }
                }
            }
        } catch (Exception e) {
            playStoreVersion = "";
        }
        return playStoreVersion;
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The caller blocks until the task returns. The result is true only when the response is JSON
     * whose "user_info" object has "status" equal to exactly "Active", case included. A null
     * response, missing keys, bad JSON or an interrupted wait all give false.
     */
    public static boolean isUserActive(String url) {
        boolean isActive;
        try {
            isActive = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    String jsonResponse;
                    try {
                        jsonResponse = HttpUtils.getResponse(url);
                        if (jsonResponse != null) {
                            JSONObject userInfo = new JSONObject(jsonResponse).getJSONObject("user_info");
                            return userInfo.getString("status").equals("Active");
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
            }.execute().get();
        } catch (Exception e) {
            isActive = false;
        }
        return isActive;
    }

    /**
     * False before any thread is stored and after the stored thread has finished.
     */
    public static boolean isDownloadRunning() {
        return downloadThread != null && downloadThread.isAlive();
    }

    /**
     * True when a parental password is set.
     */
    public static boolean canChangeParentalLock(Context context) {
        return !PrefsManager.getInstance(context).getString("ParentPassword").isEmpty();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports an active network; its connection state is not checked
        // further.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static void openVideoPlayer(Context context, String name, String url) {
        if (url == null) return;
        PrefsManager prefs = PrefsManager.getInstance(context);
        boolean isInternal = prefs.getBoolean("PlayerMode");
        int playerMode = prefs.getInt("PlayerSetMode");
        int internalPlayerMode = prefs.getInt("InternalPlayerSetMode");
        if (isInternal) {
            if (internalPlayerMode != 0) {
                return;
            }
            Intent playerIntent = new Intent(context, PlayerActivity.class);
            playerIntent.putExtra("url", url);
            context.startActivity(playerIntent);
        } else {
            Uri uri = Uri.parse(url);
            String mxPlayer = "com.mxtech.videoplayer.ad";
            String mxPlayerPro = "com.mxtech.videoplayer.pro";
            String vlc = "org.videolan.vlc";
            if (playerMode != 0) {
                if (playerMode == 1) {
                    openInExternalPlayer(context, url, vlc);
                } else if (playerMode == 2) {
                    openInExternalPlayer(context, url, mxPlayer);
                } else if (playerMode == 3) {
                    openInExternalPlayer(context, url, mxPlayerPro);
                }
                return;
            }
            Intent ext = new Intent(Intent.ACTION_VIEW);
            ext.setDataAndType(uri, "video/*");
            Intent player = Intent.createChooser(ext, context.getString(R.string.select_player_title));
            context.startActivity(player);
        }
    }

    /**
     * Does nothing before showProgress has run.
     */
    public static void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until dismissProgress is called. Its
     * reference replaces any earlier one in progressDialog.
     */
    public static void showProgress(Context context, String title) {
        progressDialog = new ProgressDialog(context, R.style.DialogStyle);
        progressDialog.setMessage(title);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Targets one package. If startActivity throws, for example because that app is not installed,
     * the user is sent to the package's store listing instead, and to the web page when nothing
     * handles market: links.
     */
    public static void openInExternalPlayer(Context context, String url, String packageName) {
        Uri uri = Uri.parse(url);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "video/*");
            i.setPackage(packageName);
            context.startActivity(i);
        } catch(Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException exe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

}
