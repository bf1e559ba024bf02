package com.valbelor.xtremeplay.pro.Utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ReminderUtils {

    /**
     * Writes the programme into the device's first calendar (id 1 when none is listed) with an
     * alert reminder at the system's default time. start and end are yyyy:MM:dd:HH:mm, read in
     * the guide's zone, which formatted them. Needs the calendar permissions; failures throw.
     */
    public static void scheduleReminder(Context context, String title, String description, String start, String end) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = 1;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        }

        // The guide's zone, as PlayerApiClient.loadEpgTable picks it.
        PrefsManager settings = PrefsManager.getInstance(context);
        TimeZone zone = TimeZone.getTimeZone(settings.getBoolean("EPGAutoTimeZone")
                ? TimeZoneUtils.formatGmtOffset(TimeZone.getDefault()) : settings.getString("EPGTimeZone").split(" ")[0]);

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, toMillis(start, zone));
        event.put(CalendarContract.Events.DTEND, toMillis(end, zone));
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, event));

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        reminder.put(CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.MINUTES_DEFAULT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    private static long toMillis(String time, TimeZone zone) {
        List<String> fields = AppUtils.splitColonFields(time);
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        // Calendar months count from 0.
        calendar.set(Integer.parseInt(fields.get(0)), Integer.parseInt(fields.get(1)) - 1,
                Integer.parseInt(fields.get(2)), Integer.parseInt(fields.get(3)), Integer.parseInt(fields.get(4)));
        return calendar.getTimeInMillis();
    }
}
