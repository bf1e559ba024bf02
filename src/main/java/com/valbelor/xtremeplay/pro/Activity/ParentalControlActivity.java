/*
 * Makes the user create or enter a parental-control password, then lists the categories of live,
 * VOD or series content in a grid. On entry, onCreate shows a create dialog if no password is
 * stored and a check dialog otherwise. Both dialogs reopen on bad input and leave the screen on
 * cancel. A spinner picks the content type, and each pick sends a Volley request whose response
 * replaces categories and rebinds ParentalCategoryAdapter. onConfigurationChanged reweights the
 * two panes and rebinds the list in place.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.StoreHolder;
import app.network.PlayerApiClient;
import app.network.RequestManager;
import app.ui.adapter.ParentalCategoryAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class ParentalControlActivity extends AppCompatActivity {

    /**
     * Grid column count: 2 on tablets and 1 otherwise. It is kept so that
     * updateLayoutForOrientation can rebuild the layout manager.
     */
    private int spanCount = 1;
    private LinearLayout topLayout;
    private FrameLayout bottomLayout;
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Spinner spinner;
    private LinearLayout passwordChangeView;
    /**
     * Replaced by each category response, so it holds only the last requested type.
     */
    private List<Category> categories;
    private PrefsManager preferences;
    private PlayerApiClient apiHelper;

    /**
     * Saves "ParentPassword" only when both fields are non-empty and equal, so "1234"/"1234" is
     * stored while "1234"/"" is rejected. A rejected entry opens a fresh dialog in the same mode,
     * because AlertDialog buttons close their own dialog. In create mode the dialog cannot be
     * dismissed by tapping outside it, and Cancel leaves the screen.
     */
    private void showPasswordDialog(final boolean create) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One params object with a 50-pixel top margin is shared by both fields and their
        // container.
        params.setMargins(0, 50, 0, 0);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        alertDialog.setTitle(getString(create ? R.string.parent_dialog_password_create_title : R.string.parent_password_change_title));

        final EditText newPassword = new EditText(this);
        newPassword.setHint(getString(R.string.parent_dialog_newpassword_hint));
        newPassword.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        newPassword.setTextColor(Color.WHITE);
        newPassword.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        final EditText newPassword2 = new EditText(this);
        newPassword2.setHint(getString(R.string.parent_dialog_newpassword_hint2));
        newPassword2.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        newPassword2.setTextColor(Color.WHITE);
        newPassword2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        newPassword.setLayoutParams(params);
        newPassword2.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.addView(newPassword);
        layout.addView(newPassword2);

        alertDialog.setView(layout);
        alertDialog.setIcon(R.drawable.ic_parental_open);
        alertDialog.setCancelable(!create);

        alertDialog.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            boolean bothFilled = !newPassword.getText().toString().isEmpty()
                    & !newPassword2.getText().toString().isEmpty();
            String msg = "";

            if (newPassword.getText().toString().equals(newPassword2.getText().toString()) & bothFilled) {

                preferences.putString("ParentPassword", newPassword.getText().toString());
                dialog.dismiss();
                msg = create ? getString(R.string.parent_warn_create_password) : getString(R.string.parent_warn_change_password);

            } else {

                // Reopening in the same mode means the user cannot get past first-time setup
                // without a valid password, except by cancelling.
                showPasswordDialog(create);
                msg = getString(R.string.parent_warn_not_password);

            }

            AppUtils.showToast(this, msg);

        });
        alertDialog.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int whichButton) -> {
            dialog.cancel();
            // Cancelling in create mode also leaves the screen, so the list is never usable
            // without a password.
            if (create) onBackPressed();
        });

        alertDialog.show();
    }

    /**
     * Makes a new adapter over the current categories every time instead of updating an existing
     * one.
     */
    private void refreshCategoryList() {
        ParentalCategoryAdapter adapter = new ParentalCategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Accepts only a non-empty entry equal to the stored password, and then simply dismisses so
     * the screen underneath can be used. A wrong entry reopens the dialog and shows a warning.
     * Cancel leaves the screen.
     */
    private void showPasswordCheckDialog() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 50, 0, 0);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        alertDialog.setTitle(getString(R.string.parent_dialog_password_click_title));

        final EditText newPassword = new EditText(this);
        newPassword.setHint(getString(R.string.parent_dialog_password_click_hint));
        newPassword.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        newPassword.setTextColor(Color.WHITE);
        newPassword.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        newPassword.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.addView(newPassword);

        alertDialog.setView(layout);
        alertDialog.setIcon(R.drawable.ic_parental_open);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            final String storedPassword = preferences.getString("ParentPassword");
            String msg = "";

            boolean isFilled = !newPassword.getText().toString().isEmpty();

            if (newPassword.getText().toString().equals(storedPassword) & isFilled) {
                dialog.dismiss();

            } else {
                showPasswordCheckDialog();
                msg = getString(R.string.parent_warn_error_password);
                AppUtils.showToast(this, msg);
            }

        });
        alertDialog.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int whichButton) -> {
            dialog.cancel();
            onBackPressed();
        });

        alertDialog.show();
    }


    private void initViews() {

        rootLayout = findViewById(R.id.parental_layout);
        topLayout = findViewById(R.id.parental_layout_top);
        bottomLayout = findViewById(R.id.parental_layout_bottom);

        spinner = findViewById(R.id.parental_spinner);

        recyclerView = findViewById(R.id.parental_recyclerview);
        // Fixed here, before the first layout manager is created.
        spanCount = AppUtils.isTablet(this) ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        progressBar = findViewById(R.id.parental_progressbar);

        passwordChangeView = findViewById(R.id.parental_password_change);
        // Makes the change-password row reachable with a TV remote.
        AppUtils.setFocusableForTv(this, passwordChangeView);
    }

    /**
     * Shows the progress bar and requests the categories for one content type. LIVE_TYPE maps to
     * "live", VOD_TYPE to "vod" and any other value to "series". Each entry becomes a Category
     * tagged with that type, and entries missing a field are skipped. The progress bar is hidden
     * on success and on error; an error leaves the current list unchanged.
     */
    public void loadCategories(final int type) {

        progressBar.setVisibility(View.VISIBLE);

        String url = apiHelper.buildApiUrl(this);
        String actionStr = "";

        if (type == PlayerApiClient.LIVE_TYPE)
            actionStr = "live";
        else if (type == PlayerApiClient.VOD_TYPE)
            actionStr = "vod";
        else
            actionStr = "series";

        // The base URL must already carry a query string, since the action is appended with "&",
        // e.g. "...&action=get_vod_categories".
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url + "&action=get_" + actionStr + "_categories", null, (JSONArray response) -> {

            // A new list each time, so switching types never mixes categories.
            categories = new ArrayList<>();

            for (int i = 0; i < response.length(); i++) {

                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    Category category = new Category(jsonObject.getInt("category_id"), jsonObject.getString("category_name"),
                            jsonObject.getInt("parent_id"), type);
                    categories.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            refreshCategoryList();

            progressBar.setVisibility(View.GONE);

        }, error -> progressBar.setVisibility(View.GONE));

        // Queued on the shared request queue; Volley delivers the response on the main thread, so
        // the callback may touch views.
        RequestManager.getInstance(this).addToRequestQueue(request);

    }

    /**
     * In landscape the panes sit side by side and split the spare width in the ratio 1 : 0.8. In
     * portrait both weights are 0, so the panes stack at their own sizes. The grid manager is
     * rebuilt with the saved spanCount.
     */
    public void updateLayoutForOrientation(){

        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topLayoutParams.weight = 1f;
            bottomLayoutParams.weight = 0.8f;
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            topLayoutParams.weight = 0f;
            bottomLayoutParams.weight = 0f;
            rootLayout.setOrientation(LinearLayout.VERTICAL);
        }

        topLayout.setLayoutParams(topLayoutParams);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

    }

    @Override
    public void onBackPressed() {
        // The cancel buttons and the toolbar home arrow also come through here, so every exit gets
        // the slide animation.
        super.onBackPressed();
        ActivityHelper.slideBack(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is not recreated here, so the views and the loaded categories persist; only
        // the pane layout and the list binding are redone.
        updateLayoutForOrientation();
        refreshCategoryList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before updateLayoutForOrientation, which reads the panes, and
        // preferences must be set before the password dialogs read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_control);

        Toolbar toolbar = findViewById(R.id.toolbar_parental);
        setSupportActionBar(toolbar);
        setTitle(getResources().getStringArray(R.array.option_arraylist)[2]);

        initViews();

        updateLayoutForOrientation();

        preferences = PrefsManager.getInstance(this);
        apiHelper = new PlayerApiClient();

        final String currentPassword = preferences.getString("ParentPassword");

        // An empty stored password is treated as none set, which sends the user to the create
        // dialog.
        if (currentPassword.isEmpty()) {
            showPasswordDialog(true);
        } else {
            showPasswordCheckDialog();
        }

        //load informations
        String username = preferences.getString("Username");

        // Loads the shared category store for this user only when it is empty; any failure is
        // ignored and the screen carries on.
        try {
            if (StoreHolder.categoryStore.size() == 0) {
                StoreHolder.categoryStore.load(this, username);
            }
        } catch (Exception ignored) {

        }

        final String[] items = new String[]{getString(R.string.nav_live), getString(R.string.nav_vod), getString(R.string.nav_series)};
        // Parallel to items, so the spinner position picks the type. The spinner reports its
        // initial selection, so live categories load without user action.
        final int[] type = new int[]{PlayerApiClient.LIVE_TYPE, PlayerApiClient.VOD_TYPE, PlayerApiClient.SERIES_TYPE};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                loadCategories(type[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Opens the dialog in change mode, which can be cancelled.
        passwordChangeView.setOnClickListener((View view) -> {
            showPasswordDialog(false);
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes back with the slide animation; super is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
