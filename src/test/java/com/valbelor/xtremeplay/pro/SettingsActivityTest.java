/*
 * Robolectric tests of SettingsActivity's preference screen, each run after MainActivity has been
 * built once so the stored defaults exist. openSettings must run before the helpers, which all
 * read the settings field. pref finds a preference by key, tap clicks the list row holding that
 * preference, and choose also clicks an entry of the list dialog that the tap opens. Each change
 * is checked twice: in the value stored under its PrefsManager key, and in the summary or enabled
 * state the screen shows.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Activity.SettingsActivity;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TimeZoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: the settings screen over the values the main screen writes at its first start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TestSupport {

    private SettingsActivity settings;

    private void openSettings() {
        // No intent is given; setup runs create, start and resume.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Preference pref(String key) {
        // Gives null for a key the screen does not define, and summary then throws
        // NullPointerException.
        return settings.findPreference(key);
    }

    private String summary(String key) {
        return pref(key).getSummary().toString();
    }

    /** Taps the preference's row in the screen's list. */
    private void tap(String key) {
        // Rows are matched by identity with the Preference object, so the click goes to that row's
        // list position; a key with no row clicks nothing and raises no error here.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref(key)) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        // Runs the work the change listeners posted, so stored values and summaries are current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, then the entry at index in the list dialog it opens. */
    private void choose(String key, int index) {
        tap(key);
        // The index counts from 0 in the dialog's entry list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDefaultsAndStoresEachChange() throws Exception {
        signedIn(USER, PASSWORD);
        // Built only for the defaults it writes; the screen itself is not used.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The same singleton the app uses, since TestSupport cleared the instance before the test.
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        openSettings();

        assertTrue(((SwitchPreference) pref("player_switch")).isChecked());
        assertEquals("Internal player", summary("player_switch"));
        // With the internal player on, the player choice is disabled; likewise, with the automatic
        // time zone on, the manual zone is disabled.
        assertFalse(pref("player_select_switch").isEnabled());
        assertEquals("Ask every time", summary("player_select_switch"));
        assertEquals("IPTV Player", ((EditTextPreference) pref("player_useragent_switch")).getText());
        assertEquals(".ts", summary("stream_format_switch"));
        assertEquals("Autoplay is on", summary("autoplay_switch"));
        assertEquals("Thief mode is on", summary("thief_switch"));
        assertEquals("Guide loads on request", summary("auto_epg_switch"));
        assertEquals("Time zone from the device", summary("auto_epg_timezone_switch"));
        assertFalse(pref("epg_timezone_switch").isEnabled());
        // With no zone stored, the summary shows the first label of the time zone list.
        assertEquals(TimeZoneUtils.getAllTimeZoneLabels().get(0), summary("epg_timezone_switch"));

        // Turning the internal player off enables the player choice and disables the user agent.
        tap("player_switch");
        assertFalse(prefs.getBoolean("PlayerMode"));
        assertEquals("External player", summary("player_switch"));
        assertTrue(pref("player_select_switch").isEnabled());
        assertFalse(pref("player_useragent_switch").isEnabled());
        // The entry's index is stored as is: index 2 gives PlayerSetMode 2.
        choose("player_select_switch", 2);
        assertEquals(2, prefs.getInt("PlayerSetMode"));
        // The format text is stored, not the index: index 1 gives .m3u8, and index 0 in the next
        // test gives .ts.
        choose("stream_format_switch", 1);
        assertEquals(".m3u8", prefs.getString("StreamFormat"));
        tap("autoplay_switch");
        assertFalse(prefs.getBoolean("AutoMode"));
        tap("thief_switch");
        assertFalse(prefs.getBoolean("ThiefMode"));
        // The guide starts on request, so one tap turns EPGAuto on.
        tap("auto_epg_switch");
        assertTrue(prefs.getBoolean("EPGAuto"));
        tap("auto_epg_timezone_switch");
        assertFalse(prefs.getBoolean("EPGAutoTimeZone"));
        assertTrue(pref("epg_timezone_switch").isEnabled());
        // Unlike the player choice, the zone is stored as its label text, and the summary shows
        // the same text.
        choose("epg_timezone_switch", 3);
        String label = TimeZoneUtils.getAllTimeZoneLabels().get(3);
        assertEquals(label, prefs.getString("EPGTimeZone"));
        assertEquals(label, summary("epg_timezone_switch"));

        // The internal player is turned back on so the user agent preference is enabled and its
        // dialog opens.
        tap("player_switch");
        tap("player_useragent_switch");
        ((EditTextPreference) pref("player_useragent_switch")).getEditText().setText("Agent/2");
        // The positive button saves the edited text; idle then runs the listener that stores it
        // and updates the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agent/2", prefs.getString("UserAgent"));
        assertEquals("Agent/2", summary("player_useragent_switch"));
    }

    @Test
    public void defaultsAreWrittenOnceAndStoredValuesShowOnReopening() throws Exception {
        signedIn(USER, PASSWORD);
        // The first start writes the defaults; the values put after it act as a user's changes.
        Robolectric.buildActivity(MainActivity.class).setup();
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("PlayerMode", false);
        prefs.putInt("PlayerSetMode", 3);
        prefs.putString("StreamFormat", ".m3u8");
        prefs.putBoolean("AutoMode", false);
        prefs.putBoolean("EPGAutoTimeZone", false);
        prefs.putString("EPGTimeZone", "GMT+1:00 Europe/Paris");
        // A second start must keep the stored values rather than write the defaults again.
        Robolectric.buildActivity(MainActivity.class).setup();
        openSettings();

        assertFalse(((SwitchPreference) pref("player_switch")).isChecked());
        assertTrue(pref("player_select_switch").isEnabled());
        assertFalse(pref("player_useragent_switch").isEnabled());
        // PlayerSetMode 3 is shown by the player's name.
        assertEquals("MX Player Pro", summary("player_select_switch"));
        assertEquals(".m3u8", summary("stream_format_switch"));
        assertFalse(((SwitchPreference) pref("autoplay_switch")).isChecked());
        assertEquals("Autoplay is off", summary("autoplay_switch"));
        assertTrue(pref("epg_timezone_switch").isEnabled());
        // A stored zone label is shown verbatim.
        assertEquals("GMT+1:00 Europe/Paris", summary("epg_timezone_switch"));

        // Changing a stored value back to the first entry is stored too.
        choose("stream_format_switch", 0);
        assertEquals(".ts", prefs.getString("StreamFormat"));
    }
}
