/*
 * Hosts the main screen after login: a vertical menu bar of five entries and one content area
 * whose fragment follows the selected menu index. That index is static, so it survives this
 * activity being finished and started again in the same process, and both the adapter and
 * showSelectedFragment read it in onCreate. On start it checks the store version, loads the shared
 * category store for the saved username when it is empty, and wires a sign-out button that blanks
 * the saved credentials before returning to LoginActivity.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import support.tv.TvFocusHelper;

import app.ui.adapter.MenuBarAdapter;
import app.profile.LiveListFragment;
import app.profile.FragmentSwitcher;
import app.profile.MovieListFragment;
import app.profile.OptionsFragment;
import app.profile.ProfileFragment;
import app.epg.download.StoreHolder;
import app.ui.listeners.MenuBarListener;

import com.valbelor.xtremeplay.pro.Models.MenuBar;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.AppInit;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity implements MenuBarListener {
    private long lastBackPressTime = 0;
    private PrefsManager prefs;
    /**
     * Shared by every instance and defaults to 0, the live list. It is changed only through
     * onMenuBarItemSelected.
     */
    private static int selectedMenu;

    /**
     * Same flow as in LoginActivity: fetches the store version in the background, then calls
     * checkVersion on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
        public VersionCheckTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return AppUtils.fetchPlayStoreVersion();
            } catch (Exception e) {
                // Failures are printed and turned into null, which checkVersion ignores.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
            MainActivity.this.checkVersion(latestVersion);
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
            boolean hasVersion = !(latestVersion == null || latestVersion.isEmpty());
            if ("Varies with device".equalsIgnoreCase(latestVersion)) {
                comparable = false;
            }
            // The dialog appears whenever the versions differ ignoring case, for example "1.2"
            // against "1.3". A null, empty or "Varies with device" result is skipped.
            if (comparable && hasVersion && !versionName.equalsIgnoreCase(latestVersion)) {
                AboutUsActivity.showUpdateDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(getString(R.string.sign_out_title));
        builder.setPositiveButton(getString(R.string.sign_out_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Credentials are cleared before LoginActivity starts, so its onCreate fills the
                // form with empty strings and the unchecked RememberMe box.
                MainActivity.this.clearCredentials();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.sign_out_no), null);
        builder.show();
    }

    private void showSelectedFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Maps index 0 to the live list, 1 and 2 to the movie list with second arguments 0 and 1,
        // 3 to the profile and 4 to the options. Any other index gives null, and the current
        // fragment stays.
        Fragment fragment = selectedMenu == 0 ? LiveListFragment.newInstance(selectedMenu, -1) : selectedMenu == 1 ? MovieListFragment.newInstance(selectedMenu, 0) : selectedMenu == 2 ? MovieListFragment.newInstance(selectedMenu, 1) : selectedMenu == 3 ? ProfileFragment.newInstance(selectedMenu, -1) : selectedMenu == 4 ? OptionsFragment.newInstance(selectedMenu, -1) : null;
        if (fragment != null) {
            FragmentSwitcher.replaceWithFade(fragmentManager, fragment);
        }
    }

    /**
     * Blanks the saved Host, Username and Password and unsets RememberMe; the login history kept
     * by LoginActivity is not touched here.
     */
    private void clearCredentials() {
        this.prefs.putString("Host", "");
        this.prefs.putString("Username", "");
        this.prefs.putString("Password", "");
        this.prefs.putBoolean("RememberMe", false);
    }

    @Override
    public void onMenuBarItemSelected(MenuBar menuBar, int position) {
        // Selecting the entry already shown does nothing, so its fragment is not rebuilt.
        if (selectedMenu != position) {
            selectedMenu = position;
            showSelectedFragment();
        }
    }

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Exits only when two presses come within 2000 ms. With presses at 10000, 11500 and 14000
        // ms, the first shows the toast, the second finishes, and a press at 14000 after one at
        // 11500 would show the toast again. Starting from 0, the first press always shows the
        // toast.
        if (currentTimeMillis - this.lastBackPressTime > 2000) {
            this.lastBackPressTime = currentTimeMillis;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        TvFocusHelper.setFocusForTv(this);
        this.prefs = PrefsManager.getInstance(getApplicationContext());
        if (AppUtils.isNetworkConnected(this)) {
            new VersionCheckTask().execute();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
        AppUtils.initDefaultSettings(this);
        AppInit.startPeriodicCheck(this);
        ImageView signOutButton = findViewById(R.id.sing_out);
        AppUtils.setFocusableForTv(this, signOutButton);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.showSignOutDialog();
            }
        });
        String username = this.prefs.getString("Username");
        try {
            // Loads categories only when the shared store is empty, which LoginActivity ensures
            // after every new login; any error during loading is ignored and the screen still
            // builds.
            if (StoreHolder.categoryStore.size() == 0) {
                StoreHolder.categoryStore.load(this, username);
            }
        } catch (Exception unused) {
        }
        RecyclerView recyclerView = findViewById(R.id.rv_menu);
        List<MenuBar> menuItems = new ArrayList<>();
        menuItems.add(new MenuBar(R.drawable.ic_live, 1, getString(R.string.nav_live)));
        menuItems.add(new MenuBar(R.drawable.ic_movie, 2, getString(R.string.nav_vod)));
        menuItems.add(new MenuBar(R.drawable.ic_series, 3, getString(R.string.nav_series)));
        menuItems.add(new MenuBar(R.drawable.ic_profile, 4, getString(R.string.nav_profile)));
        menuItems.add(new MenuBar(R.drawable.ic_options, 5, getString(R.string.nav_options)));
        // The adapter receives the same static selectedMenu that showSelectedFragment uses next,
        // along with this activity as the MenuBarListener for later selections.
        MenuBarAdapter menuBarAdapter = new MenuBarAdapter(this, menuItems, selectedMenu, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(menuBarAdapter);
        // Shows the fragment for the remembered index right away, without waiting for a menu
        // selection.
        showSelectedFragment();
    }
}
