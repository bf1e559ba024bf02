/*
 * Robolectric tests drive the sign-in screen through its static form fields and buttons, then
 * check what it stored and which screen it started. Helpers open the activity, fill the three
 * fields, tap sign-in and wait for the shared progress dialog to close, and read the saved account
 * history back from the backup store as JSON. The tests cover a good sign-in, reserved characters
 * in a password, reordering of the history, validation of empty fields, rejected replies, and
 * filling the form from a pasted playlist link. The fields and the progress dialog are static, so
 * each helper acts on whichever activity was set up last.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Models.Past;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.BackupManager;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {

    private Context app;
    private PrefsManager prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The prefs singleton is read back after each sign-in to check what the activity stored.
        prefs = PrefsManager.getInstance(app);
    }

    private LoginActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // static fields point at this instance's views.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(String host, String username, String password) {
        // These are static fields, so the form filled is the one on the activity created last.
        LoginActivity.hostEditText.setText(host);
        LoginActivity.usernameEditText.setText(username);
        LoginActivity.passwordEditText.setText(password);
    }

    /** Taps sign-in and waits until the reply has been handled. */
    private static void signIn(LoginActivity login) throws InterruptedException {
        login.findViewById(R.id.saveButton).performClick();
        // This assumes the click has already created and shown the shared dialog, so signIn only
        // suits input that passes validation; the empty-field test therefore clicks directly.
        waitFor(() -> !AppUtils.progressDialog.isShowing());
    }

    private Past[] history() {
        // The history is stored as one JSON array of Past entries and is decoded as a whole.
        return new Gson().fromJson(new BackupManager(app).loadData(), Past[].class);
    }

    /**
     * Package-visible so other tests can build history entries; the date is kept as the string
     * given.
     */
    static Past past(String host, String username, String password, String date) {
        Past past = new Past();
        past.setHost(host);
        past.setUsername(username);
        past.setPassword(password);
        past.setDate(date);
        return past;
    }

    // Job 1
    @Test
    public void goodAccountIsSavedAndOpensTheMainScreen() throws Exception {
        LoginActivity login = open();
        String host = provider.getHost();
        // The form gets the host without its last character, but the asserts below expect the full
        // host in prefs and history, so the activity has to add that character back before saving.
        fill(host.substring(0, host.length() - 1), USER, PASSWORD);
        signIn(login);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A fresh sign-in passes epg_conf set to true to the main screen.
        assertTrue(next.getBooleanExtra("epg_conf", false));
        assertTrue(login.isFinishing());
        assertEquals(host, prefs.getString("Host"));
        assertEquals(USER, prefs.getString("Username"));
        assertEquals(PASSWORD, prefs.getString("Password"));
        Past[] history = history();
        assertEquals(1, history.length);
        assertEquals(host, history[0].getHost());
        assertEquals(USER, history[0].getUsername());
    }

    // Job 1: reserved URL characters in the password reach the provider as typed.
    @Test
    public void aPasswordWithReservedCharactersSignsIn() throws Exception {
        LoginActivity login = open();
        // An unencoded '&', '#', '+' or space would split or change a query string, so this passes
        // only if the password is encoded before it is sent.
        fill(provider.getHost(), "guest", "p&ss #1+");
        signIn(login);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 1: an earlier entry of the account, matched ignoring case, is replaced by one at the end.
    @Test
    public void signingInAgainMovesTheAccountToTheEnd() throws Exception {
        // The seed holds "DEMO" and then "other"; signing in as USER, which matches "DEMO" when
        // case is ignored, should give [other, USER], still two entries.
        new BackupManager(app).saveData(new Gson().toJson(new Past[]{
                past(provider.getHost(), "DEMO", PASSWORD, "01.01.2024 10:00:00"),
                past(provider.getHost(), "other", "other1234", "02.01.2024 10:00:00")}));
        LoginActivity login = open();
        fill(provider.getHost(), USER, PASSWORD);
        signIn(login);

        Past[] history = history();
        assertEquals(2, history.length);
        assertEquals("other", history[0].getUsername());
        assertEquals(USER, history[1].getUsername());
    }

    // Job 1: the first empty field gets the error and nothing is sent.
    @Test
    public void emptyFieldsAreRefusedInOrder() {
        LoginActivity login = open();
        String error = app.getString(R.string.empty_error);
        fill("", "", "");
        login.findViewById(R.id.saveButton).performClick();
        assertEquals(error, LoginActivity.hostEditText.getError());
        // Only the first empty field is marked, so username has no error while host is empty.
        assertNull(LoginActivity.usernameEditText.getError());

        fill(provider.getHost(), "", "");
        login.findViewById(R.id.saveButton).performClick();
        assertEquals(error, LoginActivity.usernameEditText.getError());

        fill(provider.getHost(), USER, "");
        login.findViewById(R.id.saveButton).performClick();
        assertEquals(error, LoginActivity.passwordEditText.getError());
        // The dialog may never have been created when validation fails, hence the null check.
        assertTrue(AppUtils.progressDialog == null || !AppUtils.progressDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Job 1: an expired account stays silently; a reply without a status shows the link error.
    @Test
    public void expiredOrUnreadableReplyDoesNotSignIn() throws Exception {
        LoginActivity login = open();
        // This account gets a reply, but the screen neither moves on nor shows a toast.
        fill(provider.getHost(), "expired", "expired1234");
        signIn(login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        fill(provider.getHost(), USER, "wrong");
        signIn(login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(app.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Neither reply stored anything: Host reads back empty and the history store holds an
        // empty string.
        assertEquals("", prefs.getString("Host"));
        assertEquals("", new BackupManager(app).loadData());
    }

    /** Copies the link, opens the M3U dialog and taps Add. */
    private static void paste(LoginActivity login, String link) {
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clears any earlier clip, so each paste sees only this link.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, link));
        login.findViewById(R.id.m3uButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the Add handler run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 2
    @Test
    public void pastedPlaylistLinkFillsTheForm() {
        LoginActivity login = open();
        // The query holds username=demo, password=demo1234 and type=m3u, and the expected fields
        // are the provider host, USER and PASSWORD, so the part before get.php becomes the host.
        String link = provider.getHost() + "get.php?username=demo&password=demo1234&type=m3u";
        // Add reads the dialog's field, which opens with the clipboard text.
        paste(login, link);

        assertEquals(provider.getHost(), LoginActivity.hostEditText.getText().toString());
        assertEquals(USER, LoginActivity.usernameEditText.getText().toString());
        assertEquals(PASSWORD, LoginActivity.passwordEditText.getText().toString());
    }

    // Job 2: a link with fewer than three parts, or none, leaves the form as it was.
    @Test
    public void shortOrEmptyLinkIsRefused() {
        LoginActivity login = open();
        fill("", "", "");
        // This query has one part, username, which is fewer than three, so the link is rejected.
        paste(login, "http://127.0.0.1/get.php?username=demo");
        assertEquals(app.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());

        // An empty clipboard gives the empty-field toast instead of the link error.
        paste(login, "");
        assertEquals(app.getString(R.string.empty_error), ShadowToast.getTextOfLatestToast());
        // Both rejected pastes leave the form as fill() set it.
        assertEquals("", LoginActivity.hostEditText.getText().toString());
        assertEquals("", LoginActivity.usernameEditText.getText().toString());
    }
}
