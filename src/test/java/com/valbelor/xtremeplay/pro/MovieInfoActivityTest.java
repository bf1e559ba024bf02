/*
 * Robolectric tests of the movie details screen, opened for movie 201 with title and format
 * extras. open() signs in, puts default settings in place, builds the activity and waits until the
 * rating text reads "7.4", which shows that the details reply has been bound. The tests check the
 * bound fields, the stream URL handed to the player, and download gated by a confirmation and by
 * storage permission. They then call the static bindMovieInfo directly to check backdrops, star
 * rating and trailer, and destroy the activity through the stored controller.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valbelor.xtremeplay.pro.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.pro.Player.PlayerActivity;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoActivityTest extends TestSupport {
    /**
     * The controller is kept so a test can destroy the activity and check that posted work stops.
     */
    private ActivityController<MovieInfoActivity> controller;

    private MovieInfoActivity open() throws InterruptedException {
        signedIn(USER, PASSWORD);
        AppUtils.initDefaultSettings(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieInfoActivity.class)
                .putExtra("id", 201).putExtra("title", "The Long Road").putExtra("format", "mkv").putExtra("icon", "");
        controller = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup();
        MovieInfoActivity activity = controller.get();
        // Polls the rating text, so every assert that follows sees the reply already bound.
        waitFor(() -> text(activity, R.id.rating).equals("7.4"));
        return activity;
    }

    private static String text(MovieInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ShadowDownloadManager downloads() {
        // The shadow records every request enqueued with the system DownloadManager, so tests can
        // count and inspect them.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps download and answers the confirmation dialog with the given button. */
    private static void download(MovieInfoActivity activity, int button) {
        activity.findViewById(R.id.download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message is built from the title extra.
        assertEquals("The Long Road will be downloaded.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsPlayAndDownloadAfterConfirming() throws Exception {
        MovieInfoActivity activity = open();
        assertEquals("Action, Thriller", text(activity, R.id.genre));
        assertEquals("01:52:00", text(activity, R.id.duration));
        assertEquals("Ana Lopez", text(activity, R.id.director));
        assertEquals("Tom Reed, Maya Stone", text(activity, R.id.cast));
        // A rating of 7.4 on the text is shown as 3.7 stars, half the value; "8" below likewise
        // gives 4.
        assertEquals(3.7f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // These match the one-backdrop, no-trailer state checked again below.
        assertEquals(View.GONE, activity.findViewById(R.id.trailer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backdropDots).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdrop).getVisibility());

        activity.findViewById(R.id.play).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The URL is host + "movie/" + username + "/" + password + "/" + id + "." + format: demo,
        // demo1234, 201 and mkv here.
        assertEquals(provider.getHost() + "movie/demo/demo1234/201.mkv", player.getStringExtra("url"));

        download(activity, DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog enqueues nothing.
        assertEquals(0, downloads().getRequestCount());
        // Without storage permission the tap only asks for it.
        download(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloads().getRequestCount());
        // The permission request uses request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Both storage permissions are granted, so the next confirmed tap goes on to enqueue the
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(activity, DialogInterface.BUTTON_POSITIVE);
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(provider.getHost() + "movie/demo/demo1234/201.mkv", shadowOf(request).getUri().toString());
        // The file is named title + "." + format, "The Long Road" plus ".mkv".
        assertEquals("The Long Road.mkv", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void backdropsRatingAndTrailer() throws Exception {
        MovieInfoActivity activity = open();

        // Three backdrops, a rating that is not a number, six empty fields and a trailer id.
        MovieInfoActivity.bindMovieInfo(activity, new JSONArray().put("http://127.0.0.1/a.jpg").put("http://127.0.0.1/b.jpg")
                .put("http://127.0.0.1/c.jpg"), "not rated", "", "", "", "", "", "", "dQw4w9WgXcQ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdropDots).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backdrop).getVisibility());
        // Each backdrop URL becomes one child of the flipper.
        assertEquals(3, MovieInfoActivity.coverFlipper.getChildCount());
        // The dots are counted only after the looper has been advanced 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, MovieInfoActivity.dotsLayout.getChildCount());
        // "not rated" gives 0 stars.
        assertEquals(0f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);

        activity.findViewById(R.id.trailer).performClick();
        Intent trailer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        // The watch URL is built from the trailer id passed last.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", trailer.getDataString());

        // One backdrop shows as the single image, without dots.
        MovieInfoActivity.bindMovieInfo(activity, new JSONArray().put("http://127.0.0.1/a.jpg"),
                "8", "", "", "", "", "", "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.backdropDots).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdrop).getVisibility());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);
        // An empty trailer id hides the trailer button.
        assertEquals(View.GONE, activity.findViewById(R.id.trailer).getVisibility());

        // Closing the screen ends the dot ticker.
        controller.destroy();
        // The static dot list is cleared by hand; it must still be null a second later, which the
        // test takes as proof that the ticker stopped with the screen.
        MovieInfoActivity.dotViews = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(MovieInfoActivity.dotViews);
    }
}
