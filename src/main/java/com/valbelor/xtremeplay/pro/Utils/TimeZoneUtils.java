/*
 * Builds "GMT±h:mm" labels for time zones. formatGmtOffsetWithId uses the zone's raw offset and
 * appends the zone ID, and getAllTimeZoneLabels applies it to every ID from
 * TimeZone.getAvailableIDs, in that order. formatUnixTimestamp formats epoch seconds as a
 * day/month/year date in the device zone.
 */
package com.valbelor.xtremeplay.pro.Utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtils {

    @SuppressLint("DefaultLocale")
    private static String formatGmtOffsetWithId(TimeZone timeZone) {
        // Minutes are what remains of the offset after whole hours, made positive. An offset of
        // -3:30 gives hours -3 and minutes 30, printed "GMT-3:30 <id>" because a negative hour
        // count carries its own sign. A zero offset prints "GMT0:00".
        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        long minutes = Math.abs(
                TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) -
                        TimeUnit.HOURS.toMinutes(hours));
        return hours > 0 ?
                String.format("GMT+%d:%02d %s", hours, minutes, timeZone.getID()) :
                String.format("GMT%d:%02d %s", hours, minutes, timeZone.getID());
    }

    /**
     * Same rules as formatGmtOffsetWithId, without the zone ID, but with the zone's offset now,
     * daylight saving included, as the device's clock runs.
     */
    @SuppressLint("DefaultLocale")
    public static String formatGmtOffset(TimeZone timeZone) {
        int offset = timeZone.getOffset(System.currentTimeMillis());
        long hours = TimeUnit.MILLISECONDS.toHours(offset);
        long minutes = Math.abs(
                TimeUnit.MILLISECONDS.toMinutes(offset) -
                        TimeUnit.HOURS.toMinutes(hours));
        return hours > 0 ?
                String.format("GMT+%d:%02d", hours, minutes) :
                String.format("GMT%d:%02d", hours, minutes);
    }

    public static ArrayList<String> getAllTimeZoneLabels() {
        ArrayList<String> timeZoneList = new ArrayList<>();
        String[] ids = TimeZone.getAvailableIDs();
        for (String id : ids) {
            String label = formatGmtOffsetWithId(TimeZone.getTimeZone(id));
            timeZoneList.add(label);
        }
        return timeZoneList;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatUnixTimestamp(String timestamp) {
        // timestamp is seconds; non-numeric text throws NumberFormatException, and null throws as
        // well.
        long unixSeconds = Long.parseLong(timestamp);
        Date date = new Date(unixSeconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

}
