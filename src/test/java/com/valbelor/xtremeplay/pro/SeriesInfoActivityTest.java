/*
 * Robolectric tests that drive SeriesInfoActivity against the local provider that TestSupport
 * starts for each test. open signs in, launches the screen with a series id and name, and returns
 * only after the progress bar is gone and the main looper is drained. text, episodes and pick then
 * read and tap its views. The tests check the shown details, switching seasons, the episode order
 * toggle stored under EpisodeReverseMode, and the download requests that reach the shadow
 * DownloadManager. pick needs episodes to lay the list out first. The controller field holds the
 * activity of the latest open.
 */
package com.valbelor.xtremeplay.pro;

import static com.valbelor.xtremeplay.pro.MovieInfoActivityTest.downloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeriesInfoActivityTest extends TestSupport {
    /**
     * Kept so a test can drive the lifecycle of the screen it opened, as the first test does when
     * it destroys it; each open replaces it.
     */
    private ActivityController<SeriesInfoActivity> controller;

    private SeriesInfoActivity open() throws InterruptedException {
        // Series 301 in the provider's data, whose two seasons of two episodes each give the
        // titles the tests expect.
        return open(301, "Harbour Town");
    }

    private SeriesInfoActivity open(int id, String name) throws InterruptedException {
        // The credentials go into the preferences before the activity is built, so its first
        // requests already reach the provider.
        signedIn(USER, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesInfoActivity.class)
                .putExtra("id", id).putExtra("name", name).putExtra("icon", "");
        controller = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup();
        SeriesInfoActivity activity = controller.get();
        // The hidden progress bar marks the end of loading; waitFor polls every 50 ms and fails
        // after 600 tries, about 30 seconds.
        waitFor(() -> activity.findViewById(R.id.seriesInfoProgressBar).getVisibility() == View.GONE);
        // Runs what was posted to the main thread as the bar was hidden, so views filled after
        // that are current.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(SeriesInfoActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The episode titles in the order shown. */
    private static List<String> episodes(SeriesInfoActivity activity) {
        RecyclerView list = activity.findViewById(R.id.episode_recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is laid out before any row is read.
        MovieListTest.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are read by adapter position, so the titles come in the adapter's order.
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.episode_title)).getText().toString());
        }
        return titles;
    }

    /** Taps an episode row and picks an item of its dialog. */
    private static void pick(SeriesInfoActivity activity, int row, int item) {
        // Called only to lay out the list; the titles it returns are not used.
        episodes(activity);
        RecyclerView list = activity.findViewById(R.id.episode_recycler_view);
        // The tap opens an AlertDialog listing the row's actions, which getLatestDialog then
        // finds; the item click passes item as both position and id.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs the handlers the item click posted, such as the download call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsSeasonsEpisodesAndDownloadNow() throws Exception {
        SeriesInfoActivity activity = open();
        assertEquals("Harbour Town", text(activity, R.id.name));
        assertEquals("8.1", text(activity, R.id.rating));
        // The bar shows half the rating: 8.1 / 2 = 4.05. A bar with step 0.5 would show 4.0, 0.05
        // off, which the 0.06 margin accepts.
        assertEquals(4.05f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.06f);
        assertEquals("Director: Clara West", text(activity, R.id.director));
        assertEquals("Cast: Jon Park, Ella Moss", text(activity, R.id.cast));
        // The provider sends an empty youtube_trailer, so the trailer button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.trailer).getVisibility());

        Spinner seasons = activity.findViewById(R.id.season_list);
        // Spinner positions count from 0, so position 1 is the second season.
        assertEquals("2. Season", seasons.getAdapter().getItem(1));
        assertEquals(Arrays.asList("1. Harbour Town S01E01", "2. Harbour Town S01E02"), episodes(activity));
        seasons.setSelection(1);
        assertEquals(Arrays.asList("1. Harbour Town S02E01", "2. Harbour Town S02E02"), episodes(activity));

        // "Download now" hands the episode over at once, named by its full title.
        pick(activity, 1, 0);
        // downloads() is MovieInfoActivityTest's shadow DownloadManager helper; request 0 is the
        // first one enqueued.
        DownloadManager.Request request = downloads().getRequest(0);
        // The URL is the host, series/, user name, password, then episode id 3022 and its
        // container extension.
        assertEquals(provider.getHost() + "series/demo/demo1234/3022.mkv", shadowOf(request).getUri().toString());
        // Download now names the file by the title alone, with no extension, unlike the confirmed
        // download in the last test.
        assertEquals("Harbour Town S02E02", shadowOf(request).getDestination().getLastPathSegment());

        // Closing the screen ends the dot ticker.
        controller.destroy();
        // Cleared after destroy, so the assertion holds only if no callback of the destroyed
        // screen writes dotViews during the second of looper time that follows.
        SeriesInfoActivity.dotViews = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(SeriesInfoActivity.dotViews);
    }

    // Season 0 lists every episode; turning the order twice gives them back as served.
    @Test
    public void allEpisodesTurnedTwiceAreInTheServedOrder() throws Exception {
        SeriesInfoActivity activity = open(302, "Wild Coasts");
        List<String> served = episodes(activity);
        // Season 0 of series 302 holds five episodes in all.
        assertEquals(5, served.size());
        activity.findViewById(R.id.list_swap).performClick();
        activity.findViewById(R.id.list_swap).performClick();
        assertEquals(served, episodes(activity));
    }

    // Before the seasons have loaded, the order toggle and a rotation leave the screen standing.
    @Test
    public void orderToggleAndRotationBeforeTheSeasonsLoad() throws Exception {
        // With every request failing, the seasons never load and SeriesInfoActivity.seasons stays
        // null as TestSupport left it.
        signedInToAFailingServer();
        // Unlike open, no icon extra is passed and the intent names no class; buildActivity
        // supplies it.
        Intent intent = new Intent().putExtra("id", 301).putExtra("name", "Harbour Town");
        ActivityController<SeriesInfoActivity> series = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup();
        waitFor(() -> series.get().findViewById(R.id.seriesInfoProgressBar).getVisibility() == View.GONE);
        series.get().findViewById(R.id.list_swap).performClick();
        // Any exception from the toggle or the configuration change fails the test.
        turnToLandscape(series);
        // The toggle is still stored although no episode list was shown.
        assertTrue(PrefsManager.getInstance(series.get()).getBoolean("EpisodeReverseMode"));
    }

    @Test
    public void reversedOrderIsKeptAcrossLaunches() throws Exception {
        SeriesInfoActivity activity = open();
        activity.findViewById(R.id.list_swap).performClick();
        assertEquals(Arrays.asList("2. Harbour Town S01E02", "1. Harbour Town S01E01"), episodes(activity));
        assertTrue(PrefsManager.getInstance(activity).getBoolean("EpisodeReverseMode"));

        // A second launch reads the stored flag, so season 2 shows reversed from the start.
        SeriesInfoActivity again = open();
        ((Spinner) again.findViewById(R.id.season_list)).setSelection(1);
        assertEquals(Arrays.asList("2. Harbour Town S02E02", "1. Harbour Town S02E01"), episodes(again));
        // Toggling again turns the order back to ascending.
        again.findViewById(R.id.list_swap).performClick();
        assertEquals(Arrays.asList("1. Harbour Town S02E01", "2. Harbour Town S02E02"), episodes(again));
    }

    @Test
    public void downloadAfterConfirmingNeedsStoragePermission() throws Exception {
        SeriesInfoActivity activity = open();
        // Row 0 is S01E01; item 1 asks for confirmation before downloading.
        pick(activity, 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Without storage permission nothing is enqueued and the activity asks for it with request
        // code 200.
        assertEquals(0, downloads().getRequestCount());
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(activity, 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Request 0, because the first attempt enqueued none.
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(provider.getHost() + "series/demo/demo1234/3011.mkv", shadowOf(request).getUri().toString());
        String file = shadowOf(request).getDestination().getLastPathSegment();
        // Only the title prefix and the .mkv extension are fixed; the part between is not checked,
        // and the file name is the failure message.
        assertTrue(file, file.startsWith("Harbour Town - ") && file.endsWith(".mkv"));
    }

    /**
     * Clicks a button of the latest dialog, then runs what the click posted.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
