/*
 * Drives the channel guide table through Robolectric, mostly by long-pressing the first row of
 * MainActivity and building EPGTableActivity from the intent that press starts. Every check reads
 * the static EPGTableActivity.listView, whose groups are programmes and whose first child is a
 * description. Expanding a group is the trigger under test. For a later programme it shows a
 * reminder dialog whose positive button inserts a calendar event and its reminder, or, without
 * calendar permission, asks for it; earlier and on-air programmes do neither.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.EPGTableActivity;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the guide table of a channel, opened by a long press on its row. */
@RunWith(RobolectricTestRunner.class)
public class EpgTableActivityTest extends TestSupport {
    /**
     * Runs before each test so the device zone is UTC; the first test then picks GMT+5:30 in
     * Settings, and since the two differ, its times show which zone the screen uses.
     */
    @Before
    public void fixZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** Signs in, long-presses the first live channel (Demo News) and opens the table it starts. */
    private EPGTableActivity openTable() throws Exception {
        signedIn(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The supplier yields null until the list exists and position 0 has a holder, and waitFor
        // returns that first row.
        RecyclerView.ViewHolder row = waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.rv_list);
            return list == null ? null : list.findViewHolderForAdapterPosition(0);
        });
        row.itemView.performLongClick();
        // The long press starts the table screen; its recorded intent builds the activity, so the
        // extras it carries reach EPGTableActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EPGTableActivity.class.getName(), intent.getComponent().getClassName());
        EPGTableActivity table = Robolectric.buildActivity(EPGTableActivity.class, intent).setup().get();
        waitFor(() -> EPGTableActivity.listView.getExpandableListAdapter());
        return table;
    }

    /**
     * Asks the adapter for a new group view (null convert view), so text and colour come from the
     * adapter's data and not from a row already on screen.
     */
    private static TextView group(int position) {
        return (TextView) EPGTableActivity.listView.getExpandableListAdapter()
                .getGroupView(position, false, null, EPGTableActivity.listView);
    }

    @Test
    public void listsTheProgrammesAndWritesALaterOneToTheCalendar() throws Exception {
        // Both calendar permissions are granted first, so expanding a later programme shows the
        // reminder dialog instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The guide shown in a zone chosen in Settings, not the device's.
        AppUtils.initDefaultSettings(RuntimeEnvironment.getApplication());
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // With the automatic zone off, EPGTimeZone is the one to use; the check below formats
        // times in GMT+5:30, the offset at the start of this value.
        prefs.putBoolean("EPGAutoTimeZone", false);
        prefs.putString("EPGTimeZone", "GMT+5:30 Asia/Kolkata");
        long hour = hourStart();
        EPGTableActivity table = openTable();

        assertEquals("Demo News", table.getTitle());
        ExpandableListAdapter adapter = EPGTableActivity.listView.getExpandableListAdapter();
        String[] titles = {"Morning Report", "Business Hour", "News Now", "Evening Debate"};
        assertEquals(titles.length, adapter.getGroupCount());
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        // Example: if hour is 12:00 UTC, the fourth programme starts at 13:00 UTC, shown as 18:30
        // in GMT+5:30, so its group text must contain "18:30-".
        assertTrue(group(3).getText().toString().contains(hhmm.format(hour + 3600000L) + "-"));
        for (int i = 0; i < titles.length; i++) {
            assertTrue(group(i).getText().toString().endsWith("  " + titles[i]));
            // News Now is on air: drawn in the main text colour, the others dark
            assertEquals(table.getColor(i == 2 ? R.color.colorText : R.color.colorTextDark), group(i).getCurrentTextColor());
        }
        assertEquals("Guests discuss the week.", adapter.getChild(3, 0));

        // Expanding the later programme opens the reminder dialog; after the positive click the
        // main looper is idled so the posted work runs before the toast is read.
        EPGTableActivity.listView.expandGroup(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(table.getString(R.string.reminder_message_config), ShadowToast.getTextOfLatestToast());

        // The first insert is the event, the second its reminder. DTSTART is hour plus 3600000 ms
        // and DTEND hour plus 9000000 ms, 1 and 2.5 hours on, so the event lasts 90 minutes in
        // absolute millis, unaffected by the Kolkata display zone.
        ContentValues event = shadowOf(table.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Evening Debate, Demo News", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Guests discuss the week.", event.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(hour + 3600000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(hour + 9000000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        ContentValues reminder = shadowOf(table.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, (int) reminder.getAsInteger(CalendarContract.Reminders.METHOD));
    }

    @Test
    public void aFailedRequestEndsTheLoading() throws Exception {
        signedInToAFailingServer();
        // The screen is started directly with an id and a title, and the test passes once the
        // progress bar is GONE despite the failing server.
        Intent intent = new Intent().putExtra("id", 1).putExtra("title", "Demo News");
        EPGTableActivity table = Robolectric.buildActivity(EPGTableActivity.class, intent).setup().get();
        waitFor(() -> table.findViewById(R.id.epgTableProgressBar).getVisibility() == View.GONE);
    }

    @Test
    public void earlierAndOnAirProgrammesOfferNoReminderAndWithoutPermissionItIsAskedFor() throws Exception {
        EPGTableActivity table = openTable();

        Dialog before = ShadowDialog.getLatestDialog();
        // Group 1 ended earlier and group 2 is on air; expanding them neither shows a new dialog
        // nor asks for a permission.
        EPGTableActivity.listView.expandGroup(1);
        EPGTableActivity.listView.expandGroup(2);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(table).getLastRequestedPermission());

        // No calendar permission is granted in this test, so the later programme asks for it with
        // request code 200 and shows no dialog.
        EPGTableActivity.listView.expandGroup(3);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(200, shadowOf(table).getLastRequestedPermission().requestCode);
    }
}
