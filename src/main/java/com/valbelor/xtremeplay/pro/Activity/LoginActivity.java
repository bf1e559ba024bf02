/*
 * Runs the login screen for a server account. The form is prefilled from saved preferences, and
 * the save button checks connectivity, validates the three fields and sends a player_api.php
 * request on a background task. When the server reports the user as Active, the credentials go to
 * preferences, the login is appended to a JSON history list, the shared channel and category
 * stores are emptied and MainActivity replaces this screen. A pasted link can fill the form
 * through a dialog, and a background version lookup may offer an update. The three form fields are
 * static, so fillFields works only after onCreate has assigned them.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import support.tv.TvFocusHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.epg.download.StoreHolder;

import com.valbelor.xtremeplay.pro.Models.Past;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.BackupManager;
import com.valbelor.xtremeplay.pro.Utils.HttpUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.AppInit;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class LoginActivity extends AppCompatActivity {

    /**
     * Its checked state is saved as RememberMe only on a successful login, and restored from that
     * key in onCreate.
     */
    private CheckBox rememberCheckBox;
    private PrefsManager prefs;
    /**
     * Holds the login history as one JSON string, read and rewritten whole by addPastLogin and
     * savePastList.
     */
    private BackupManager pastStorage;
    private Gson gson;
    /**
     * Static so that fillFields can reach the form without an instance; they stay null until
     * onCreate runs findViewById and point at the views of the most recently created
     * LoginActivity.
     */
    public static EditText hostEditText;
    public static EditText usernameEditText;
    public static EditText passwordEditText;

    private String setEndSlash(String url) {
        if (!url.endsWith("/")) {
            return url + "/";
        }
        return url;
    }


    /**
     * Serializes the whole list and replaces the stored history with it.
     */
    private void savePastList(ArrayList<Past> pastList) {
        String json = this.gson.toJson(pastList);
        this.pastStorage.saveData(json);
    }

    /**
     * Fetches the store version off the main thread and hands the result to checkVersion on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
        public VersionCheckTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any failure becomes null, which checkVersion treats as no version and so shows
                // no dialog.
                return AppUtils.fetchPlayStoreVersion();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
            LoginActivity.this.checkVersion(latestVersion);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Offers an update when the published version differs from the installed one.
    private void checkVersion(String latestVersion) {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            boolean comparable = true;
            // Null or empty means the lookup failed, and a "Varies with device" answer cannot be
            // compared, so either one suppresses the dialog.
            boolean hasVersion = !(latestVersion == null || latestVersion.isEmpty());
            if ("Varies with device".equalsIgnoreCase(latestVersion)) {
                comparable = false;
            }
            // Plain case-insensitive equality, not ordering: installed "1.2" against "1.3" shows
            // the dialog, while "1.2" against "1.2" does not. A lookup exception, for example from
            // getPackageInfo, is only printed.
            if (comparable && hasVersion && !versionName.equalsIgnoreCase(latestVersion)) {
                AboutUsActivity.showUpdateDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first clip item as text, or "" when there is no clip or the item has no text, so
     * the dialog always gets a non-null string.
     */
    private String getClipboardText() {
        ClipData primaryClip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        CharSequence clipText = primaryClip != null ? primaryClip.getItemAt(0).getText() : null;
        return clipText != null ? clipText.toString() : "";
    }

    // Splits a login link into host, username and password.
    private void parseLoginLink(String link) {
        ArrayList<String> parts = new ArrayList<>();
        Matcher matcher = Pattern.compile(".*?\\w+[/]|=\\w+").matcher(link);
        while (matcher.find()) {
            String part = Objects.requireNonNull(matcher.group(0)).trim();
            if (part.startsWith("=")) {
                part = part.substring(1);
            }
            parts.add(part);
        }
        // Parts beyond the third are ignored, so the m3u value in the example above is dropped.
        // Fewer than three parts leaves the fields unchanged and shows link_error.
        if (parts.size() >= 3) {
            hostEditText.setText(parts.get(0));
            usernameEditText.setText(parts.get(1));
            passwordEditText.setText(parts.get(2));
            return;
        }
        Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
    }

    private void showM3uDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(getString(R.string.login_dialog_m3u_title));
        final EditText editText = new EditText(this);
        editText.setTextColor(getResources().getColor(R.color.colorTextDark));
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Prefills with the clipboard so a copied link only needs confirming.
        editText.setText(getClipboardText());
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.login_dialog_add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                String link = editText.getText().toString();
                if (!link.isEmpty()) {
                    LoginActivity.this.parseLoginLink(link);
                } else {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Called only after the server reported the account as Active. The host is stored with its
     * trailing slash, matching the URL the request used.
     */
    private void saveCredentials() {
        String host = setEndSlash(hostEditText.getText().toString());
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String date = AppUtils.getCurrentDateTimeDots();
        this.prefs.putString("Host", host);
        this.prefs.putString("Username", username);
        this.prefs.putString("Password", password);
        this.prefs.putBoolean("RememberMe", this.rememberCheckBox.isChecked());
        // Resets EPGSize to 0 for the new login.
        this.prefs.putInt("EPGSize", 0);
        addPastLogin(host, username, password, date);
        // Emptying the shared stores makes MainActivity.onCreate see an empty category store and
        // load categories again for this username.
        StoreHolder.channelStore.clear();
        StoreHolder.categoryStore.clear();
    }

    /**
     * Rebuilds the history from storage: missing or empty JSON yields a new list, entries with the
     * same host, username and password (compared ignoring case) are removed, and the new entry is
     * appended so the latest login is last.
     */
    private void addPastLogin(String host, String username, String password, String date) {
        Past past = new Past();
        past.setHost(host);
        past.setUsername(username);
        past.setPassword(password);
        past.setDate(date);
        Type type = new TypeToken<List<Past>>() {
        }.getType();
        String json = this.pastStorage.loadData();
        ArrayList<Past> pastList = this.gson.fromJson(json, type);
        if (pastList == null) {
            pastList = new ArrayList<>();
        } else {
            for (int i = 0; i < pastList.size(); i++) {
                if (pastList.get(i).getHost().equalsIgnoreCase(host) & pastList.get(i).getUsername().equalsIgnoreCase(username) & pastList.get(i).getPassword().equalsIgnoreCase(password)) {
                    pastList.remove(i);
                }
            }
        }
        pastList.add(past);
        savePastList(pastList);
    }

    /**
     * Fills the form only when all three values are non-null; otherwise it leaves the fields
     * untouched. It needs onCreate to have assigned the static fields first.
     */
    public static void fillFields(String host, String username, String password) {
        if (host != null & username != null & password != null) {
            hostEditText.setText(host);
            usernameEditText.setText(username);
            passwordEditText.setText(password);
        }
    }

    private void attemptLogin() {
        EditText editText;
        // Checks host, then username, then password, and marks only the first empty field with
        // empty_error, so the user fixes one field at a time.
        if (hostEditText.getText().toString().isEmpty()) {
            editText = hostEditText;
        } else if (usernameEditText.getText().toString().isEmpty()) {
            editText = usernameEditText;
        } else if (passwordEditText.getText().toString().isEmpty()) {
            editText = passwordEditText;
        } else {
            AppUtils.showProgress(this, getString(R.string.loading_save));
            // The progress dialog opened here is closed in LoginTask.onPostExecute. Username and
            // password are URI-encoded, so a user "a b" is sent as "username=a%20b".
            new LoginTask().execute(setEndSlash(hostEditText.getText().toString()) + "player_api.php?username=" + Uri.encode(usernameEditText.getText().toString()) + "&password=" + Uri.encode(passwordEditText.getText().toString()));
            return;
        }
        editText.setError(getString(R.string.empty_error));
    }

    /**
     * Downloads the player_api.php response in the background and decides on the main thread
     * whether the login succeeded.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginTask extends AsyncTask<String, Integer, String> {
        LoginTask() {
        }

        @Override
        protected void onPostExecute(String response) {
            boolean handled = false;
            if (response != null) {
                try {
                    // Only a user_info.status of exactly "Active" (case-sensitive) saves
                    // credentials and opens MainActivity. A missing key or invalid JSON throws and
                    // ends in the link_error toast.
                    if (new JSONObject(response).getJSONObject("user_info").getString("status").equals("Active")) {
                        LoginActivity.this.saveCredentials();
                        LoginActivity.this.openMainActivity();
                    }
                    // Also reached for a readable response with another status, so that case shows
                    // no toast and the user stays on the form.
                    handled = true;
                } catch (Exception e) {
                    // An unreadable response is reported below.
                }
            }
            if (!handled) {
                Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.link_error), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, so the progress dialog from attemptLogin is always closed.
            AppUtils.dismissProgress();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // A network or read failure returns null, which onPostExecute reports as
                // link_error.
                return HttpUtils.getResponse(urls[0]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tells MainActivity that it was opened right after a fresh login.
        intent.putExtra("epg_conf", true);
        ActivityHelper.startActivityWithSlide(this, intent);
        // Finishing removes the login screen from the back stack, so Back in MainActivity cannot
        // return to it.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recreating runs onCreate again, which rebinds the static fields to the new views and
        // refills them from preferences.
        recreate();
    }

    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        TvFocusHelper.setFocusForTv(this);
        this.gson = new Gson();
        this.pastStorage = new BackupManager(this);
        this.prefs = PrefsManager.getInstance(this);
        hostEditText = findViewById(R.id.hostEditText);
        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        this.rememberCheckBox = findViewById(R.id.checkBox);
        // Whatever saveCredentials last stored is shown; after a sign-out in MainActivity these
        // values are empty strings.
        String savedHost = this.prefs.getString("Host");
        String savedUsername = this.prefs.getString("Username");
        String savedPassword = this.prefs.getString("Password");
        hostEditText.setText(savedHost);
        usernameEditText.setText(savedUsername);
        passwordEditText.setText(savedPassword);
        this.rememberCheckBox.setChecked(this.prefs.getBoolean("RememberMe"));
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Connectivity is checked before validation, so an offline tap gives only
                // network_error and no field errors.
                if (AppUtils.isNetworkConnected(LoginActivity.this)) {
                    LoginActivity.this.attemptLogin();
                } else {
                    AppUtils.showToast(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.network_error));
                }
            }
        });
        findViewById(R.id.m3uButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoginActivity.this.showM3uDialog();
            }
        });
        AppUtils.setFocusableForTv(this, findViewById(R.id.m3uButton));
        final TextView textView = findViewById(R.id.m3uText);
        final ImageView imageView = findViewById(R.id.m3uIcon);
        findViewById(R.id.m3uButton).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // The text and icon inside the m3u button take the accent color while it has
                // focus, which is the visible cue for TV remote navigation.
                textView.setTextColor(LoginActivity.this.getResources().getColor(hasFocus ? R.color.colorAccent : R.color.colorTextDark));
                imageView.setColorFilter(LoginActivity.this.getResources().getColor(hasFocus ? R.color.colorAccent : R.color.colorTextDark));
            }
        });
        findViewById(R.id.pastButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityHelper.startActivityWithSlide(LoginActivity.this, new Intent(LoginActivity.this, PastActivity.class));
            }
        });
        findViewById(R.id.helpText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityHelper.startActivityWithSlide(LoginActivity.this, new Intent(LoginActivity.this, HelpActivity.class));
            }
        });
        AppUtils.setFocusableForTv(this, findViewById(R.id.helpText));
        findViewById(R.id.aboutText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityHelper.startActivityWithSlide(LoginActivity.this, new Intent(LoginActivity.this, AboutUsActivity.class));
            }
        });
        AppUtils.setFocusableForTv(this, findViewById(R.id.aboutText));
        AppUtils.initDefaultSettings(this);
        AppInit.startPeriodicCheck(this);
        // The version check runs only when online; offline, a network_error toast is shown
        // instead.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            new VersionCheckTask().execute();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }
}
