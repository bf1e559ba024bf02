/*
 * Lists help topics with icons taken from two parallel resource arrays and opens HelpViewActivity
 * for the tapped topic. The topic's list position picks its asset file name. That name and the
 * topic title are passed as the "Title" and "FilePath" extras, which HelpViewActivity reads.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.adapter.HelpListAdapter;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;

@SuppressLint("SetTextI18n")
public class HelpActivity extends AppCompatActivity {

    private String[] titles;

    private void openHelpFile(String title, String filePath) {
        Intent intent = new Intent(this, HelpViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("FilePath", filePath);
        ActivityHelper.startActivityWithSlide(this, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.slideBack(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar_help);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_help));

        TextView version = findViewById(R.id.versionTextView);
        version.setText(getString(R.string.version) + " 2.7beta");

        titles = getResources().getStringArray(R.array.help_arraylist);
        TypedArray iconsArray = getResources().obtainTypedArray(R.array.help_icon_arraylist);

        int[] icons = new int[iconsArray.length()];
        for (int i = 0; i < iconsArray.length(); i++) {
            // An entry with no resource yields -1. The TypedArray is recycled only after every id
            // has been copied out.
            icons[i] = iconsArray.getResourceId(i, -1);
        }
        iconsArray.recycle();

        ListView listView = findViewById(R.id.helpListView);

        HelpListAdapter helpListAdapter = new HelpListAdapter(this, titles, icons);
        listView.setAdapter(helpListAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String title = titles[position];
            // Position 2 gives "2.help", so the asset files must be numbered in the same order as
            // help_arraylist.
            String filePath = position + ".help";
            openHelpFile(title, filePath);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Makes the toolbar's up arrow play the same slide-back animation as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
