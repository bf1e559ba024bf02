package com.valbelor.xtremeplay.pro.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.PlayerApiClient;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;

import java.io.InputStream;
import java.net.URL;

public class SpeedTestActivity extends AppCompatActivity {

    /**
     * Downloads the provider's XMLTV guide off the UI thread and shows its size and the speed in
     * Mbit/s (bits read per microsecond), or network_error when the download fails.
     */
    private void runSpeedTest(TextView result) {
        String url = new PlayerApiClient().buildXmltvUrl(this);
        new Thread(() -> {
            String text;
            try (InputStream in = new URL(url).openStream()) {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                int read;
                long begin = System.nanoTime();
                while ((read = in.read(buffer)) != -1) {
                    bytes += read;
                }
                double micros = (System.nanoTime() - begin) / 1000.0;
                text = getString(R.string.speed_test_result, bytes * 8 / micros, bytes);
            } catch (Exception e) {
                text = getString(R.string.network_error);
            }
            String shown = text;
            runOnUiThread(() -> result.setText(shown));
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.slideBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        Toolbar toolbar = findViewById(R.id.toolbar_speedTest);
        setSupportActionBar(toolbar);
        // The title is the second entry of option_arraylist, the speed test's place in the options.
        setTitle(getResources().getStringArray(R.array.option_arraylist)[1]);

        runSpeedTest(findViewById(R.id.speedTestResult));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
