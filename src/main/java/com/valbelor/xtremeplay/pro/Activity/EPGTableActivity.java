/*
 * Shows one channel's programme guide as an expandable list and lets the user set calendar
 * reminders for upcoming programmes. onCreate stores the progress bar, list view and channel title
 * in static fields, then asks PlayerApiClient to load the short guide for the stream id. The
 * static setupExpandableList and hideProgress read those fields, so they work only after onCreate
 * has set them. Expanding a group past the locked rows either requests calendar permissions or
 * opens showReminderDialog, which schedules the reminder through ReminderUtils.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.adapter.EpgExpandableAdapter;

import app.network.PlayerApiClient;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ReminderUtils;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.List;

@SuppressLint({"StaticFieldLeak", "Registered"})
public class EPGTableActivity extends AppCompatActivity {

    // Static fields are shared by every instance, so opening a second guide overwrites the first
    // one's views and title.
    public static ExpandableListView listView;
    public static ExpandableListAdapter adapter;
    public static ProgressBar progressBar;
    public static String channelTitle;
    /**
     * Utility method to check if the Calendar permission is granted.
     *
     * @param context This is weakly dependent on the context of the permission; can be any of
     *                Application, Activity or a Service.
     * @return True if the permission has been granted, otherwise false.
     */
    public static boolean isCalendarPermissionGranted(Context context) {
        int readPermissionCheck = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        int writePermissionCheck = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);

        // Both read and write calendar access must be granted; if either is missing, the result is
        // false.
        return readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    // titleList, startTimeList and endTimeList are read by group position, so they must line up
    // with timeList, which sets the rows.
    public static void setupExpandableList(final Context context, final List<String> titleList, final List<String> timeList, final List<String> descList, final List<String> startTimeList, final List<String> endTimeList, final int currentIndex) {

        adapter = new EpgExpandableAdapter(context, timeList, descList, currentIndex);

        listView.setAdapter(adapter);

        int currentPosition;
        if (currentIndex > 0) {
            // The list opens one row above the programme on air, so that row and the one on air
            // stay locked. For example, currentIndex 5 gives 4.
            currentPosition = currentIndex - 1;
            listView.setSelection(currentPosition);
        } else {
            currentPosition = 0;
        }
        // Only groups after this position offer a reminder
        int lastLockedPosition = currentPosition + 1;

        listView.setGroupIndicator(null);

        // With currentIndex 5, lastLockedPosition is 5, so only groups 6 and later react. With
        // currentIndex 0, groups 2 and later react. On Android M and above without permission,
        // expanding only requests it (request code 200), and the user must expand the group again
        // to see the dialog.
        listView.setOnGroupExpandListener(groupPosition -> {
            if(groupPosition > lastLockedPosition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isCalendarPermissionGranted(context)) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},200);
                } else {
                    showReminderDialog(context, titleList.get(groupPosition), descList.get(groupPosition), startTimeList.get(groupPosition), endTimeList.get(groupPosition));
                }
            }
        });
        listView.setOnGroupCollapseListener(groupPosition -> {
        });
        listView.setOnChildClickListener((parent, view,groupPosition,childPosition,id) -> {
            // Returning false leaves the child click unconsumed, so the list's default handling
            // still applies.
            return false;
        });
    }

    // The reminder title joins the programme title and the static channel title, for example
    // "News, Channel 1". Any exception while scheduling shows the error toast instead of the
    // confirmation.
    public static void showReminderDialog(final Context context, final String title, final String message, final String startTime,final String endTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        builder.setTitle(title);
        builder.setMessage(context.getString(R.string.reminder_dialog_message));
        // Set Action Buttons
        builder.setPositiveButton(context.getString(R.string.reminder_dialog_setup), (dialogInterface, i) -> {
            try {
                ReminderUtils.scheduleReminder(context, title + ", " + channelTitle, message, startTime, endTime);
                AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
            } catch (Exception e) {
                AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

        // Create and show the dialog
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epgtable);
        progressBar = findViewById(R.id.epgTableProgressBar);
        // Falls back to stream id 0 when the intent has no "id" extra.
        int streamId = getIntent().getIntExtra("id", 0);
        channelTitle = getIntent().getStringExtra("title");
        setTitle(channelTitle);
        listView = findViewById(R.id.expandableListView);

        //load epg table
        PlayerApiClient playerApiClient = new PlayerApiClient();
        playerApiClient.loadShortEpg(this,streamId);
    }
}
