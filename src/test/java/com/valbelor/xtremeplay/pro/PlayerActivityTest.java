/*
 * Checks where a tap on a live channel leads, going by preferences: the app's own player with the
 * stream URL and a User-Agent header, a system chooser, a named external player, or nothing. Each
 * test signs in, opens the main screen and waits until its default section lists four channels;
 * playFirstChannel then lays out the list, taps the first row and returns the intent that tap
 * started, or null if none.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Player.PlayerActivity;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends TestSupport {
    private MainActivity main;
    private PrefsManager prefs;

    @Before
    public void openLiveList() throws Exception {
        signedIn(USER, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PrefsManager.getInstance(main);
        // Waiting for four rows makes sure position 0 exists before any test taps it.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 4);
    }

    private RecyclerView list() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_layout).getView().findViewById(R.id.rv_list);
    }

    /** Taps the first channel, Demo News, and gives the intent it started. */
    private Intent playFirstChannel() {
        // The list is laid out first so that the holder at position 0 is bound.
        MovieListTest.layout(list());
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void channelPlaysInTheInternalPlayer() throws Exception {
        prefs.putString("UserAgent", "TestAgent");
        Intent intent = playFirstChannel();
        // The default URL is the host, then live, the account's name and password, stream id 101
        // and the .ts extension.
        String url = provider.getHost() + "live/demo/demo1234/101.ts";
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.player_video);
        // VideoView keeps its URI and headers in private fields, so reflection is used to check
        // that the URL and the User-Agent preference reached it.
        assertEquals(url, ReflectionHelpers.getField(video, "mUri").toString());
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        assertEquals("TestAgent", headers.get("User-Agent"));
        // START means playback was started on the view.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void settingsChooseThePlayer() throws Exception {
        String url = provider.getHost() + "live/demo/demo1234/101.m3u8";
        // The StreamFormat preference swaps the extension, giving .m3u8 in every URL below.
        prefs.putString("StreamFormat", ".m3u8");
        prefs.putBoolean("PlayerMode", false);

        prefs.putInt("PlayerSetMode", 0);
        Intent chooser = playFirstChannel();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, view.getDataString());
        assertEquals("video/*", view.getType());

        // Modes 1 to 3 pick these packages in order, so mode m is checked against players[m - 1].
        String[] players = {"org.videolan.vlc", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro"};
        for (int mode = 1; mode <= 3; mode++) {
            prefs.putInt("PlayerSetMode", mode);
            Intent external = playFirstChannel();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals(players[mode - 1], external.getPackage());
            assertEquals(url, external.getDataString());
        }

        // The internal player only plays under InternalPlayerSetMode 0.
        prefs.putBoolean("PlayerMode", true);
        prefs.putInt("InternalPlayerSetMode", 1);
        // With the app's own player chosen but InternalPlayerSetMode 1, the tap starts no activity
        // at all.
        assertNull(playFirstChannel());
    }
}
