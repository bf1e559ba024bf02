/*
 * Settings screen built from the settings XML, with a toolbar added above the list. For each
 * preference onCreate reads the stored value from PrefsManager, shows it as the checked state or
 * summary, and installs a change listener. Each listener writes the new value back under the
 * PrefsManager key and refreshes the summary. Some switches gate other settings: the player switch
 * enables the user-agent field when on and the player list when off, and the automatic time-zone
 * switch disables the manual time-zone list. Every listener returns true, so the preference also
 * accepts the new value itself.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TimeZoneUtils;

import java.util.ArrayList;

@SuppressLint("Registered")
public class SettingsActivity extends PreferenceActivity {

    private SwitchPreference autoPlaySwitch;
    private SwitchPreference thiefSwitch;
    private EditTextPreference userAgentEdit;
    private SwitchPreference playerSwitch;
    private ListPreference playerSelectList;
    private ListPreference streamFormatList;
    private SwitchPreference epgAutoSwitch;
    private SwitchPreference epgAutoTimezoneSwitch;
    private ListPreference epgTimezoneList;
    PrefsManager prefs;
    /**
     * PrefsManager keys. They differ from the XML keys used with findPreference, so onCreate
     * copies each value into its preference and each listener copies changes back.
     */
    String playerModeKey = "PlayerMode";
    String playerSelectKey = "PlayerSetMode";
    String streamFormatKey = "StreamFormat";
    String autoModeKey = "AutoMode";
    String thiefModeKey = "ThiefMode";
    String epgAutoKey = "EPGAuto";
    String epgAutoTimeZoneKey = "EPGAutoTimeZone";
    String userAgentKey = "UserAgent";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // Climbs three parents from the preference list to reach the screen's root layout; this
        // depends on PreferenceActivity's view nesting, and the cast throws if that view is not a
        // LinearLayout.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Inserting at index 0 puts the toolbar above the list.
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(v -> finish());

        this.prefs = PrefsManager.getInstance(this);
        // Each key must exist in the settings XML, or findPreference returns null and the first
        // call on that field throws.
        this.autoPlaySwitch = (SwitchPreference) findPreference("autoplay_switch");
        this.thiefSwitch = (SwitchPreference) findPreference("thief_switch");
        this.userAgentEdit = (EditTextPreference) findPreference("player_useragent_switch");
        this.playerSwitch = (SwitchPreference) findPreference("player_switch");
        this.playerSelectList = (ListPreference) findPreference("player_select_switch");
        this.streamFormatList = (ListPreference) findPreference("stream_format_switch");
        this.epgAutoSwitch = (SwitchPreference) findPreference("auto_epg_switch");
        this.epgAutoTimezoneSwitch = (SwitchPreference) findPreference("auto_epg_timezone_switch");
        this.epgTimezoneList = (ListPreference) findPreference("epg_timezone_switch");

        boolean autoModePref = this.prefs.getBoolean(this.autoModeKey);
        this.autoPlaySwitch.setChecked(autoModePref);
        this.autoPlaySwitch.setSummary(autoModePref ? R.string.settings_autoplay_on : R.string.settings_autoplay_off);
        this.autoPlaySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreference passes its new state as a Boolean, so the cast holds for
                // these switch listeners.
                boolean nAutoMode = ((Boolean) newValue).booleanValue();
                SettingsActivity.this.prefs.putBoolean(SettingsActivity.this.autoModeKey, nAutoMode);
                SettingsActivity.this.autoPlaySwitch.setSummary(nAutoMode ? R.string.settings_autoplay_on : R.string.settings_autoplay_off);
                return true;
            }
        });
        boolean thiefModePref = this.prefs.getBoolean(this.thiefModeKey);
        this.thiefSwitch.setChecked(thiefModePref);
        this.thiefSwitch.setSummary(thiefModePref ? R.string.settings_thief_on : R.string.settings_thief_off);
        this.thiefSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean nThiefMode = ((Boolean) newValue).booleanValue();
                SettingsActivity.this.prefs.putBoolean(SettingsActivity.this.thiefModeKey, nThiefMode);
                SettingsActivity.this.thiefSwitch.setSummary(nThiefMode ? R.string.settings_thief_on : R.string.settings_thief_off);
                return true;
            }
        });

        String userAgent = this.prefs.getString(this.userAgentKey);
        this.userAgentEdit.setText(userAgent);
        this.userAgentEdit.setSummary(userAgent);
        userAgentEdit.setOnPreferenceChangeListener((preference, newValue) -> {
            prefs.putString(this.userAgentKey, String.valueOf(newValue));
            userAgentEdit.setSummary(String.valueOf(newValue));
            return true;
        });

        String streamFormat = this.prefs.getString(this.streamFormatKey);
        final String[] streamFormatList = getResources().getStringArray(R.array.stream_format_arraylist);
        // Only ".ts" (case ignored) maps to index 0; any other stored string, such as ".m3u8",
        // maps to 1. The stream format array therefore needs at least two entries, in that order.
        int streamFormatPref = streamFormat.equalsIgnoreCase(".ts") ? 0 : 1;
        this.streamFormatList.setSummary(streamFormatList[streamFormatPref]);
        this.streamFormatList.setDefaultValue(streamFormatPref);
        // Selects the list entry that matches the stored format, so the dialog opens on the
        // current choice.
        this.streamFormatList.setValueIndex(streamFormatPref);
        this.streamFormatList.setOnPreferenceChangeListener((preference, newValue) -> {
            // The list's entry values are parsed as integers, so they must be "0" and "1". For
            // example, "1" saves ".m3u8" and shows the second array label.
            final int selectedValue = Integer.parseInt(String.valueOf(newValue));
            final String selectStreamFormat = selectedValue == 0? ".ts" : ".m3u8";
            prefs.putString(this.streamFormatKey, selectStreamFormat);
            this.streamFormatList.setSummary(streamFormatList[selectedValue]);
            return true;
        });

        boolean bPlayerMode = this.prefs.getBoolean(this.playerModeKey);
        this.playerSwitch.setChecked(bPlayerMode);
        // Internal player on means the user-agent field is editable and the external-player list
        // is disabled; off reverses both. The listener applies the same rule on each change.
        this.playerSelectList.setEnabled(!bPlayerMode);
        this.userAgentEdit.setEnabled(bPlayerMode);
        this.playerSwitch.setSummary(bPlayerMode ? R.string.settings_player_internal : R.string.settings_player_external);
        this.playerSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean bModeInternal = ((Boolean)newValue).booleanValue();
            this.prefs.putBoolean(this.playerModeKey, bModeInternal);
            this.playerSwitch.setSummary(bModeInternal ? R.string.settings_player_internal : R.string.settings_player_external);
            this.playerSelectList.setEnabled(!bModeInternal);
            this.userAgentEdit.setEnabled(bModeInternal);
            return true;
        });

        // The stored int is used directly as an index into player_select_arraylist, so it must lie
        // within that array.
        int playerSelectPref = this.prefs.getInt(this.playerSelectKey);
        this.playerSelectList.setDefaultValue(playerSelectPref);
        final String[] playerSelectArray = getResources().getStringArray(R.array.player_select_arraylist);
        this.playerSelectList.setSummary(playerSelectArray[playerSelectPref]);
        this.playerSelectList.setOnPreferenceChangeListener((preference, newValue) -> {
            final int selectedValue = Integer.parseInt(String.valueOf(newValue));
            prefs.putInt(this.playerSelectKey, selectedValue);
            this.playerSelectList.setSummary(playerSelectArray[selectedValue]);
            return true;
        });

        boolean epgAutoModePref = this.prefs.getBoolean(this.epgAutoKey);
        this.epgAutoSwitch.setChecked(epgAutoModePref);
        this.epgAutoSwitch.setSummary(epgAutoModePref ? R.string.settings_epg_auto_on : R.string.settings_epg_auto_off);
        this.epgAutoSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean epgAuto = ((Boolean) newValue).booleanValue();
            this.prefs.putBoolean(this.epgAutoKey, epgAuto);
            this.epgAutoSwitch.setSummary(epgAuto ? R.string.settings_epg_auto_on : R.string.settings_epg_auto_off);
            return true;
        });
        boolean epgAutoTimeZoneModePref = this.prefs.getBoolean(this.epgAutoTimeZoneKey);
        this.epgAutoTimezoneSwitch.setChecked(epgAutoTimeZoneModePref);
        // While automatic time zone is on, the manual list is disabled; the listener keeps that
        // rule on each toggle.
        this.epgTimezoneList.setEnabled(!epgAutoTimeZoneModePref);
        this.epgAutoTimezoneSwitch.setSummary(epgAutoTimeZoneModePref ? R.string.settings_epg_auto_timezone_on : R.string.settings_epg_auto_timezone_off);
        this.epgAutoTimezoneSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean epgAutoTimeZone = ((Boolean) newValue).booleanValue();
            this.prefs.putBoolean(this.epgAutoTimeZoneKey, epgAutoTimeZone);
            this.epgTimezoneList.setEnabled(!epgAutoTimeZone);
            this.epgAutoTimezoneSwitch.setSummary(epgAutoTimeZone ? R.string.settings_epg_auto_timezone_on : R.string.settings_epg_auto_timezone_off);
            return true;
        });

        // The stored value is the time-zone label text, not a list position, so it is shown only
        // as the summary.
        String prefSavedTZ = this.prefs.getString("EPGTimeZone");
        ArrayList<String> tzs = TimeZoneUtils.getAllTimeZoneLabels();
        CharSequence[] entries = new String[tzs.size()];
        CharSequence[] entryValues = new String[tzs.size()];
        // Entry values are the positions as strings ("0", "1", ...), so choosing an entry yields
        // its index; picking the third entry gives "2", and the listener saves entries[2]'s label.
        for (int i = 0; i < tzs.size(); i++) {
            entries[i] = tzs.get(i);
            entryValues[i] = String.valueOf(i);
        }
        this.epgTimezoneList.setSummary(prefSavedTZ);
        this.epgTimezoneList.setEntries(entries);
        this.epgTimezoneList.setEntryValues(entryValues);
        this.epgTimezoneList.setDefaultValue("1");
        this.epgTimezoneList.setOnPreferenceChangeListener((preference, newValue) -> {
            final int selectedValue = Integer.parseInt(String.valueOf(newValue));
            final String selectedTimeZone = entries[selectedValue].toString();
            this.prefs.putString("EPGTimeZone", selectedTimeZone);
            this.epgTimezoneList.setSummary(selectedTimeZone);
            return true;
        });
    }
}
