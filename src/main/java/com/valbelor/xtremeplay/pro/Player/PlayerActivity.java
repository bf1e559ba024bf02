package com.valbelor.xtremeplay.pro.Player;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the stream in the extra "url" full screen, sending the UserAgent setting as User-Agent.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", PrefsManager.getInstance(this).getString("UserAgent"));

        VideoView videoView = findViewById(R.id.player_video);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")), headers);
        videoView.start();
    }
}
