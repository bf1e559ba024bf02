/*
 * Shows an About screen whose rows share the app, open the store listing, open external links,
 * send an error report by email and check for updates. The update check runs VersionCheckTask:
 * onPreExecute shows a progress indicator, doInBackground fetches the store's version string off
 * the main thread, and onPostExecute hands it to compareWithStoreVersion before dismissing the
 * progress. That comparison ends in one of four outcomes: an error dialog, a beta toast, an update
 * dialog or an up-to-date toast. Screen changes go through ActivityHelper's slide helpers, both
 * forward and on back.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Static and taking a Context rather than using this activity, so it can be shown from
     * elsewhere. The neutral button opens a chat link through ActivityHelper; the positive button
     * only dismisses the dialog.
     */
    public static void showPlayStoreErrorDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_error_playstore_message));
        // Set Action Buttons
        builder.setPositiveButton(context.getString(R.string.past_dialog_oke), null);
        builder.setNeutralButton("Skype", (dialogInterface, i) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("skype://live:example_user?chat"));
            ActivityHelper.startActivityWithSlide(context,intent);
        });

        // Create and show the dialog
        builder.show();
    }

    /**
     * The order of checks matters. Null or empty comes first because VersionCheckTask turns any
     * fetch failure into null. The literal "Varies with device" comes next, since comparing it to
     * a version number would report an update. Only then are the versions compared, ignoring case:
     * installed "2.7" against store "2.8" opens the update dialog, while "2.7" against "2.7" shows
     * the up-to-date toast.
     */
    private void compareWithStoreVersion(String storeVersion) {
        try {
            // This lookup can throw NameNotFoundException; when it does, no dialog or toast
            // appears and the log line is skipped.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String installedVersion = packageInfo.versionName;

            if (storeVersion == null || storeVersion.isEmpty()) {
                showPlayStoreErrorDialog(this);
            } else if ("Varies with device".equalsIgnoreCase(storeVersion)) {
                String msg = getString(R.string.about_update_chech_config_beta);
                AppUtils.showToast(this,msg);
            } else if (!installedVersion.equalsIgnoreCase(storeVersion)) {
                showUpdateDialog(this);
            } else {
                String msg = getString(R.string.about_update_chech_config);
                AppUtils.showToast(this,msg);
            }

            Log.d("VERSION", "Current version: " + installedVersion + " - PlayStore version: " + storeVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for web and app links alike. With no network only a toast is shown. An
     * ActivityNotFoundException is swallowed, so a link that no installed app can open does
     * nothing.
     */
    private void openUrl(String url) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ActivityHelper.startActivityWithSlide(this,intent);
            } catch (ActivityNotFoundException ignored) {

            }
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Tries the store app's market URI first; if no app handles it, the same listing is opened as
     * a web URL.
     */
    private void openPlayStore() {
        String appId = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    private void sendErrorReport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that can send email.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});

        try {
            // The chooser throws when no app can take the intent; the toast tells the user
            // instead.
            startActivity(Intent.createChooser(intent, getString(R.string.about_help_me_report_error)));
        } catch (ActivityNotFoundException unused) {
            AppUtils.showToast(this, getString(R.string.about_report_error_not_message));
        }
    }

    /**
     * Not cancelable, so the user can only leave through the positive button. That button opens
     * the store listing, falling back to the web URL on any exception, and then finishes the
     * context. The context is cast to Activity there, so callers must pass an Activity.
     */
    public static void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_dialog_message));
        builder.setCancelable(false);
        // Set Action Buttons
        builder.setPositiveButton(context.getString(R.string.about_update_dialog_oke), (dialogInterface, i) -> {

            String appId = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            } catch (Exception unused) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }
            ((Activity) context).finish();
        });

        // Create and show the dialog
        builder.show();
    }

    /**
     * Shares a plain-text message made of the app name and its fixed store link; the subject is
     * the app name alone.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=com.valbelor.xtremeplay.pro");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.about_support_suggest_us)));
    }

    public void applyAccentColor(TextView textView){
        // Tablets keep the color set in the layout; all other devices get the accent color.
        if(!AppUtils.isTablet(this)) {
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-back transition plays as the activity closes.
        ActivityHelper.slideBack(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar_aboutUs);
        setSupportActionBar(toolbar);
        // The title is the fifth entry (index 4) of the shared options array, so that array's
        // order must not change.
        String[] array = getResources().getStringArray(R.array.option_arraylist);
        setTitle(array[4]);

        TextView version = findViewById(R.id.aboutVersion);
        version.setText(getString(R.string.version) + " 2.7beta");

        TextView suggestus = findViewById(R.id.aboutSuggestUs);
        suggestus.setOnClickListener(v -> shareApp());
        AppUtils.setFocusableForTv(this, suggestus);
        // Each action row follows the same pattern: a click handler, TV focus setup and the accent
        // color. The Facebook row gets no accent color.
        applyAccentColor(suggestus);

        TextView rate = findViewById(R.id.aboutRate);
        rate.setOnClickListener(v -> openPlayStore());
        AppUtils.setFocusableForTv(this, rate);
        applyAccentColor(rate);

        TextView help = findViewById(R.id.aboutTranslate);
        help.setOnClickListener(v -> openUrl("https://drive.google.com/drive/folders/EXAMPLE_FOLDER_ID"));

        AppUtils.setFocusableForTv(this, help);
        applyAccentColor(help);

        TextView reporterror = findViewById(R.id.aboutReportError);
        reporterror.setOnClickListener(v -> sendErrorReport());

        AppUtils.setFocusableForTv(this, reporterror);
        applyAccentColor(reporterror);

        TextView checkUpdate = findViewById(R.id.aboutCheck);
        // Connectivity is checked before starting. A new task is built on every click because an
        // AsyncTask instance can be executed only once.
        checkUpdate.setOnClickListener(v -> {
            if (AppUtils.isNetworkConnected(AboutUsActivity.this))
                new VersionCheckTask().execute();
            else{
                AppUtils.showToast(this, getString(R.string.network_error));
            }
        });

        AppUtils.setFocusableForTv(this, checkUpdate);
        applyAccentColor(checkUpdate);

        TextView facebook = findViewById(R.id.aboutFacebook);
        facebook.setOnClickListener(v -> openUrl("https://m.me/example.page"));

        AppUtils.setFocusableForTv(this, facebook);

        TextView skype = findViewById(R.id.aboutSkype);
        skype.setOnClickListener(v -> openUrl("skype://live:example_user?chat"));

        AppUtils.setFocusableForTv(this, skype);
        applyAccentColor(skype);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Routes the toolbar's up arrow through onBackPressed so it plays the same slide animation
        // as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A non-static inner class, so it holds a reference to the activity. Its String parameters and
     * Integer progress values are not used.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strArr) {
            try {
                // Any exception is logged and turned into null, which compareWithStoreVersion
                // shows as the store error dialog.
                return AppUtils.fetchPlayStoreVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String storeVersion) {
            super.onPostExecute(storeVersion);
            // Runs on the main thread. The result is handled before the progress is dismissed, so
            // a dialog or toast appears as the indicator closes.
            compareWithStoreVersion(storeVersion);
            AppUtils.dismissProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(AboutUsActivity.this, getString(R.string.loading_check));
        }
    }
}
