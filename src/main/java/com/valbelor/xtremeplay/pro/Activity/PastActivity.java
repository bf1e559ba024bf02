/*
 * Lists saved login accounts (host, username, password, date) kept as a JSON list through
 * BackupManager, and lets the user log in with one, copy its playlist URL, view it, remove one or
 * all, or back up and restore the store as a file. loadPastList reads the store into the static
 * pastList and reverses it so the newest stored entry shows first, then wires item clicks to
 * showItemOptions, whose choices fan out to the dialogs and actions. Removals write through
 * saveList; removals and successful restores then reload the list and call updateMenuVisibility,
 * which uses the menu items captured in onPrepareOptionsMenu. Backup and restore first check
 * storage permissions, and restore finishes in onActivityResult.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.adapter.PastAdapter;

import com.valbelor.xtremeplay.pro.Models.Past;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.BackupManager;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

@SuppressLint("Registered")
public class PastActivity extends AppCompatActivity {
    private BackupManager backupManager;
    /**
     * Static, so every instance of this activity shares it; after loadPastList it holds entries in
     * display order, the reverse of stored order, and click positions index into it.
     */
    private static ArrayList<Past> pastList;
    private ListView pastListView;
    private MenuItem removeAllMenuItem, backupMenuItem, restoreMenuItem;
    private Gson gson;

    // Save the updated account list
    private void saveList(ArrayList<Past> list) {
        // The whole list is serialized on each call, so callers must pass the complete list in
        // stored order, not display order.
        String jsonContent = gson.toJson(list);
        backupManager.saveData(jsonContent);
    }

    // Export saved accounts to a backup file
    private void backupToFile() {
        // The name is XtremePlay_ plus the compact date-time plus .xml, in the public Downloads
        // folder; only the boolean from backupFile picks the toast text.
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "XtremePlay_" + AppUtils.getCurrentDateTimeCompact() + ".xml"
        );
        boolean success = backupManager.backupFile(file);
        String message = getString(success ? R.string.past_backup_config : R.string.past_backup_error);
        AppUtils.showToast(this, message);
    }

    // Check whether required storage permissions are granted
    public static boolean hasStoragePermissions(Context context) {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted; having only one returns false, and callers then
        // request both.
        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED;
    }

    // Copy the selected playlist URL to the clipboard
    private void copyConfigToClipboard(int position) {
        String playlistUrl = pastList.get(position).getHost() + "get.php" +
                "?username=" + pastList.get(position).getUsername() +
                "&password=" + pastList.get(position).getPassword() +
                "&type=m3u";

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, playlistUrl);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        // The error toast appears only when the clipboard service is unavailable; the copy is not
        // otherwise checked.
        String message = getString(clipboard != null ? R.string.past_dialog_copy_config : R.string.past_dialog_copy_error);
        AppUtils.showToast(this, message);
    }

    // Show confirmation dialog before removing a single account
    private void showRemoveDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(getString(R.string.past_dialog_remove_title));
        builder.setPositiveButton(getString(R.string.past_dialog_remove), (dialog, which) -> {
            // Storage is rewritten first, then reloading rebuilds pastList and the adapter from
            // it, and the menu is refreshed in case the list became empty.
            removeEntry(position);
            loadPastList();
            updateMenuVisibility();
        });
        builder.setNegativeButton(getString(R.string.past_dialog_cancel), null);
        builder.show();
    }

    // Open the system file picker to select a backup file
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/xml");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Request code 0 ties the picked file to the restore branch of onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.past_filemanager_title)), 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.past_filemanager_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Display the account details of the selected entry
    private void showAccountDetails(int position) {
        String host = pastList.get(position).getHost();
        String user = pastList.get(position).getUsername();
        String pass = pastList.get(position).getPassword();
        String date = pastList.get(position).getDate();

        // Labels come from resources and the values are shown exactly as stored, password
        // included.
        String message = getString(R.string.login_host) + ": " + host + "\n" +
                getString(R.string.login_username) + ": " + user + "\n" +
                getString(R.string.login_password) + ": " + pass + "\n" +
                getString(R.string.past_diloag_date_text) + ": " + date;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.past_dialog_oke), null);
        builder.show();
    }

    // Show backup options (backup / restore)
    private void showBackupOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        int backupOptions = R.array.past_backup_arraylist;
        // Indices follow the order of R.array.past_backup_arraylist: 0 runs backup, 1 runs
        // restore, so reordering the array changes which action runs.
        builder.setItems(backupOptions, (dialog, value) -> {
            if (value == 0) {
                backupConfig();
            }
            if (value == 1) {
                restoreConfig();
            }
        });
        builder.create().show();
    }

    // Load saved accounts and update the ListView
    private void loadPastList() {
        String jsonContent = backupManager.loadData();
        Type listType = new TypeToken<List<Past>>() {
        }.getType();
        // Gson yields null when the stored text is null or empty, which the next line turns into
        // an empty list.
        pastList = gson.fromJson(jsonContent, listType);
        if (pastList == null) pastList = new ArrayList<>();

        PastAdapter customAdapter = new PastAdapter(this, pastList);
        // Reversal puts the newest stored entry first: stored [A, B, C] displays as C, B, A, so
        // position 0 is C.
        Collections.reverse(pastList);
        pastListView.setAdapter(customAdapter);

        // The listener is reattached on every reload, and the position it passes is a display
        // index.
        pastListView.setOnItemClickListener((parent, view, position, id) -> showItemOptions(position));
    }

    // Fill the login fields with saved account data
    private void loginFromPast(String host, String user, String pass) {
        // Fields are filled through a static call on LoginActivity, then this screen closes with
        // the slide-back transition from onBackPressed.
        LoginActivity.fillFields(host, user, pass);
        onBackPressed();
        finish();
    }

    // Turn a picked document path into a storage file path (prefix, path)
    private ArrayList<String> parseRestorePath(String path) {
        String entry = "";
        String newPath = "";
        // Example: "/document/primary:Backup/x.xml" gives entry "/document/primary" and newPath
        // "/storage/emulated/0/Backup/x.xml"; only the first two colon-separated tokens are read.
        if (path.contains(":")) {
            StringTokenizer tokens = new StringTokenizer(path, ":");
            entry = tokens.nextToken();
            newPath = tokens.nextToken();
            if (!newPath.startsWith("/")) {
                newPath = "/storage/emulated/0/" + newPath;
            }
        } else {
            // Without a colon, "/root/sdcard/x.xml" becomes "/sdcard/x.xml"; String.replace
            // removes every "/root", not only a leading one.
            newPath = path.replace("/root", "");
        }
        ArrayList<String> values = new ArrayList<>();
        // The caller reads index 1, the file path; index 0 holds the prefix, which is empty when
        // the path had no colon.
        values.add(entry);
        values.add(newPath);
        return values;
    }

    // Show confirmation dialog before removing all accounts
    private void confirmRemoveAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(getString(R.string.past_dialog_remove_all_title));
        builder.setPositiveButton(getString(R.string.past_dialog_remove), (dialog, which) -> {
            // An empty list serializes to "[]", so later loads parse it back into an empty list.
            saveList(new ArrayList<>());
            loadPastList();
            updateMenuVisibility();
        });
        builder.setNegativeButton(getString(R.string.past_dialog_cancel), null);
        builder.show();
    }

    // Remove a single entry from the list
    private void removeEntry(int position) {
        String jsonContent = backupManager.loadData();
        Type listType = new TypeToken<List<Past>>() {
        }.getType();
        // The store is reread instead of using pastList, so the position is applied to the stored
        // data.
        pastList = gson.fromJson(jsonContent, listType);
        // Reversing matches display order so the position removes the clicked entry; the second
        // reversal restores stored order before saving. Example: stored [A, B, C], position 0 is
        // C, leaving [A, B].
        Collections.reverse(pastList);
        pastList.remove(position);

        if (pastList == null) pastList = new ArrayList<>();
        Collections.reverse(pastList);
        saveList(pastList);
    }

    // Show options for the selected account
    private void showItemOptions(int position) {
        String user = pastList.get(position).getUsername();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        // The title shows the username between angle marks.
        builder.setTitle("> " + user + " <");
        // Indices follow R.array.past_select_arraylist: 0 logs in, 1 asks to remove, 2 copies the
        // URL, 3 shows details.
        builder.setItems(R.array.past_select_arraylist, (dialog, value) -> {
            if (value == 0) {
                loginFromPast(
                        pastList.get(position).getHost(),
                        pastList.get(position).getUsername(),
                        pastList.get(position).getPassword()
                );
            }
            if (value == 1) {
                showRemoveDialog(position);
            }
            if (value == 2) {
                copyConfigToClipboard(position);
            }
            if (value == 3) {
                showAccountDetails(position);
            }
        });
        builder.create().show();
    }

    // Handle backup request, including permission check
    private void backupConfig() {
        // From Android 6.0 a missing permission triggers a request with code 200 and the backup
        // does not run in this call; older versions grant storage at install, so the backup runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermissions(this)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 200);
        } else {
            backupToFile();
        }
    }

    // Handle restore request, including permission check
    private void restoreConfig() {
        // Same check and same request code 200 as backupConfig, so the request alone does not tell
        // which action asked for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermissions(this)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 200);
        } else {
            openFileChooser();
        }
    }

    // Update the visibility of menu options based on list content
    private void updateMenuVisibility() {
        // An empty list shows only restore; any entries show remove-all and backup and hide
        // restore. The items used are the ones found in onPrepareOptionsMenu.
        if (pastList.size() == 0) {
            removeAllMenuItem.setVisible(false);
            backupMenuItem.setVisible(false);
            restoreMenuItem.setVisible(true);
        } else {
            removeAllMenuItem.setVisible(true);
            backupMenuItem.setVisible(true);
            restoreMenuItem.setVisible(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches openFileChooser. A null intent or URI throws inside the try and
        // shows the restore error.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                String path = uri.getPath();
                ArrayList<String> result = parseRestorePath(path);
                String realPath = result.get(1);
                File backup = new File(realPath);
                String message;
                // On success the list and menu are rebuilt from the restored store before the
                // toast.
                if (backupManager.restoreFile(backup)) {
                    loadPastList();
                    updateMenuVisibility();
                    message = getString(R.string.past_restore_config);
                } else {
                    message = getString(R.string.past_restore_error);
                }
                AppUtils.showToast(this, message);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.past_restore_error));
            }
        }
        // Called for every result so other request codes still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-back animation is applied after the superclass starts closing the activity.
        ActivityHelper.slideBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past);
        Toolbar toolbar = findViewById(R.id.toolbar_past);
        setSupportActionBar(toolbar);
        setTitle(R.string.login_past_button);

        gson = new Gson();
        // Both must exist before loadPastList, which parses with gson and reads through
        // backupManager.
        backupManager = new BackupManager(getApplicationContext());

        pastListView = findViewById(R.id.pastListView);
        // Loaded before the menu exists; menu visibility is set later from onPrepareOptionsMenu.
        loadPastList();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_backup:
                showBackupOptions();
                return true;
            case R.id.action_remove_all:
                confirmRemoveAll();
                return true;
            case R.id.action_restore:
                // Restore from the toolbar skips the backup/restore chooser and goes straight to
                // the permission check and file picker.
                restoreConfig();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing and reinflating on each prepare refreshes the three item fields, so
        // updateMenuVisibility acts on the current menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_past, menu);
        removeAllMenuItem = menu.findItem(R.id.action_remove_all);
        backupMenuItem = menu.findItem(R.id.action_backup);
        restoreMenuItem = menu.findItem(R.id.action_restore);
        updateMenuVisibility();
        return super.onPrepareOptionsMenu(menu);
    }
}
