/*
 * Tests the saved-logins screen that opens from sign-in: its list order, the options dialog for
 * each row, removal, and backup and restore of the stored list. Before each test two logins are
 * written through BackupManager as a Gson JSON array, and the screen is built from the intent the
 * sign-in screen's past button starts, so a picked entry can be checked on the sign-in form's
 * static fields. rows reads the names as shown and stored reads them as saved, so a test can
 * compare the two orders. Every UI action is followed by idling the main looper, so that posted
 * work has run before the asserts.
 */
package com.valbelor.xtremeplay.pro;

import static com.valbelor.xtremeplay.pro.LoginActivityTest.past;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.PastActivity;
import com.valbelor.xtremeplay.pro.Models.Past;
import com.valbelor.xtremeplay.pro.Utils.BackupManager;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PastActivityTest extends TestSupport {

    /**
     * The two hosts differ, so a test can tell which entry reached the form, the clipboard or the
     * details dialog.
     */
    private static final String OLDER = "http://older.example/";
    private static final String NEWER = "http://newer.example/";

    private Application app;
    private LoginActivity login;
    private PastActivity past;

    /** Two saved logins, stored oldest first as sign-in appends them; the screen opened from sign-in. */
    @Before
    public void openSavedLogins() {
        app = RuntimeEnvironment.getApplication();
        // Entries are saved oldest first, so the screen's newest-first order must come from
        // reversing them.
        new BackupManager(app).saveData(new Gson().toJson(new Past[]{
                past(OLDER, "anna", "anna1234", "01.01.2024 10:00:00"),
                past(NEWER, "bert", "bert1234", "02.01.2024 10:00:00")}));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.pastButton).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The screen is built from the sign-in screen's own intent, so it gets the same extras as
        // in the app.
        past = Robolectric.buildActivity(PastActivity.class, intent).setup().get();
    }

    private String[] rows() {
        ListView list = past.findViewById(R.id.pastListView);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // getView with no view to reuse inflates a fresh row each time, so the titles can be
            // read without laying out the ListView.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pastTitle)).getText().toString();
        }
        return rows;
    }

    private String[] stored() {
        // The stored JSON is parsed back in saved order, oldest first, which is the reverse of
        // rows.
        Past[] saved = new Gson().fromJson(new BackupManager(app).loadData(), Past[].class);
        String[] names = new String[saved.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = saved[i].getUsername();
        }
        return names;
    }

    /**
     * The latest dialog is either a row's options list or the confirmation that one of its options
     * opens.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row, then an item of its options (0 log in, 1 remove, 2 copy link, 3 details). */
    private void pick(int row, int option) {
        ListView list = past.findViewById(R.id.pastListView);
        // The position is an index into the shown list, where 0 is the newest login.
        list.performItemClick(null, row, 0);
        dialog().getListView().performItemClick(null, option, 0);
        idle();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Menu menu() {
        return ((Toolbar) past.findViewById(R.id.toolbar_past)).getMenu();
    }

    private void menuAction(int id) {
        menu().performIdentifierAction(id, 0);
        idle();
    }

    // Job 3
    @Test
    public void newestFirstAndPickingOneFillsTheForm() {
        assertEquals("bert", rows()[0]);
        assertEquals("anna", rows()[1]);
        // Row 1 is the older login, and option 0 copies its host, user name and password into the
        // sign-in form.
        pick(1, 0);

        assertEquals(OLDER, LoginActivity.hostEditText.getText().toString());
        assertEquals("anna", LoginActivity.usernameEditText.getText().toString());
        assertEquals("anna1234", LoginActivity.passwordEditText.getText().toString());
        assertTrue(past.isFinishing());
    }

    // Job 3: a row's position maps back to its stored entry; remove-all empties the list and offers restore.
    @Test
    public void removeOneThenAll() {
        pick(1, 1);
        confirm();
        // Removing shown row 1 leaves only the newer login stored, so the shown position was
        // mapped back to the older entry's stored index.
        assertEquals("bert", String.join(",", stored()));
        assertEquals("bert", String.join(",", rows()));

        // Restore is hidden while entries exist; after removing them all it shows and backup
        // hides.
        assertTrue(menu().findItem(R.id.action_remove_all).isVisible());
        assertFalse(menu().findItem(R.id.action_restore).isVisible());
        menuAction(R.id.action_remove_all);
        confirm();
        assertEquals(0, stored().length);
        assertEquals(0, rows().length);
        assertTrue(menu().findItem(R.id.action_restore).isVisible());
        assertFalse(menu().findItem(R.id.action_backup).isVisible());
    }

    // Job 3
    @Test
    public void copyLinkAndDetails() {
        pick(0, 2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy option appends the get.php query with the user name, password and m3u type to
        // the stored host, which already ends in a slash.
        assertEquals(NEWER + "get.php?username=bert&password=bert1234&type=m3u",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.past_dialog_copy_config), ShadowToast.getTextOfLatestToast());

        pick(1, 3);
        TextView message = dialog().findViewById(android.R.id.message);
        // The details message puts host, user name, password and saved time on four labelled lines
        // joined by line breaks.
        assertEquals("Host: " + OLDER + "\nUsername: anna\nPassword: anna1234\nSaved: 01.01.2024 10:00:00",
                message.getText().toString());
    }

    // Job 4
    @Test
    public void backUpThenRestore() throws Exception {
        // Storage permission is granted first; without it backup only asks for permission, as the
        // last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String saved = new BackupManager(app).loadData();
        menuAction(R.id.action_backup);
        // Item 0 of the backup dialog writes the file.
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(app.getString(R.string.past_backup_config), ShadowToast.getTextOfLatestToast());
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("XtremePlay_") && name.endsWith(".xml"));
        assertEquals(1, files.length);

        menuAction(R.id.action_remove_all);
        confirm();
        restore(files[0]);
        assertEquals(app.getString(R.string.past_restore_config), ShadowToast.getTextOfLatestToast());
        // After remove-all and restore, the stored JSON equals the text saved before the backup,
        // and the list shows newest first again.
        assertEquals(saved, new BackupManager(app).loadData());
        assertEquals("bert,anna", String.join(",", rows()));
        // Restore hides once the list has entries again.
        assertFalse(menu().findItem(R.id.action_restore).isVisible());
    }

    /** Takes the restore action and answers the file chooser with this file, as the downloads provider names it. */
    private void restore(File file) {
        menuAction(R.id.action_restore);
        Intent chooser = shadowOf(past).getNextStartedActivityForResult().intent;
        // The URI copies the downloads provider's raw document form, a raw: prefix followed by the
        // absolute path, so the screen can reach the file from the picked URI.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/raw:" + file.getAbsolutePath());
        // The result goes back to the screen with the chooser's own intent, so it arrives under
        // the request code that started it.
        shadowOf(past).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    // Job 4: without storage permission only the permission is asked; a file not rooted at past is refused.
    @Test
    public void backupNeedsPermissionAndRestoreNeedsABackupFile() throws Exception {
        menuAction(R.id.action_backup);
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        // 200 is the request code of the permission request; no toast appears, since the backup
        // did not run.
        assertEquals(200, shadowOf(past).getLastRequestedPermission().requestCode);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String saved = new BackupManager(app).loadData();
        // A temporary XML file with another root element is refused, and the stored list stays as
        // it was.
        File other = File.createTempFile("other", ".xml");
        try (FileWriter out = new FileWriter(other)) {
            out.write("<?xml version='1.0'?><other>[]</other>");
        }
        restore(other);
        assertEquals(app.getString(R.string.past_restore_error), ShadowToast.getTextOfLatestToast());
        assertEquals(saved, new BackupManager(app).loadData());
    }
}
