/*
 * Displays a help text read from the app's assets, choosing the folder by the language of the
 * device's first locale and falling back to English. onCreate reads the title and file path extras
 * from the starting intent, then loadHelpText fills the text view, using readStream to turn the
 * asset into a string.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.ConfigurationCompat;

import support.tv.TvFocusHelper;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;

import java.io.IOException;
import java.io.InputStream;

public class HelpViewActivity extends AppCompatActivity {

    private TextView helpTextView;

    /**
     * Sizes the buffer from available(), reads once, closes the stream and decodes with the
     * platform default charset. Any exception yields an empty string rather than an error.
     */
    private String readStream(InputStream inputStream) {
        try {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (Exception e) {
            return "";
        }
    }

    private String getLanguageCode() {
        Configuration configuration = getResources().getConfiguration();
        // Keeps the part before the first underscore of the locale's text, so "es_ES" gives "es"
        // and "en" stays "en".
        return String.valueOf(ConfigurationCompat.getLocales(configuration).get(0)).split("_")[0];
    }


    /**
     * With language "es" and path "2.help", it tries "help/es/2.help", then "help/en/2.help", and
     * shows empty text if neither exists. Only failures to open trigger the fallback; a read
     * failure inside readStream still sets empty text.
     */
    private void loadHelpText(String filePath) {
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("help/" + getLanguageCode() + "/" + filePath);
            helpTextView.setText(readStream(inputStream));
        } catch (IOException unused) {
            try {
                InputStream inputStream = assetManager.open("help/en/" + filePath);
                helpTextView.setText(readStream(inputStream));
            } catch (IOException ignore) {
                helpTextView.setText("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.slideBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpview);
        TvFocusHelper.setFocusForTv(this);

        Toolbar toolbar = findViewById(R.id.toolbar_helpView);
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("Title");
        String filePath = getIntent().getStringExtra("FilePath");

        setTitle(title);
        helpTextView = findViewById(R.id.helpTextView);

        loadHelpText(filePath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Routes the toolbar's up arrow through onBackPressed so it also plays the slide-back
            // animation.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
