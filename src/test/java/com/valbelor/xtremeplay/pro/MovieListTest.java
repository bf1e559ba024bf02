/*
 * Robolectric tests of the movie and series lists inside the main screen, plus the movie adapter
 * and the poster cache on their own. Each test starts a signed-in main activity. openSection taps
 * a menu item and polls until the fragment's category spinner has an adapter and its list holds
 * the expected row count, storing the fragment's view in the screen field that the other helpers
 * read. RecyclerView binds only rows that fit, so shown() lays the list out 1080 by 8000 pixels
 * and then reads each row's name from the grid or the linear row layout. Sort order, search,
 * category, layout mode and rotation are checked against the stored prefs and the rows shown.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.BitmapLruCache;
import app.profile.MovieListFragment;
import app.ui.adapter.MovieAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.pro.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.pro.Models.Movie;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieListTest extends TestSupport {
    private MainActivity main;
    /**
     * The root view of the section shown; list(), counter(), search(), selectCategory() and
     * sortBy() all read it.
     */
    private View screen;

    @Before
    public void openMain() {
        signedIn(USER, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a menu bar item and waits until its list shows count rows. */
    private void openSection(int menu, int count) throws InterruptedException {
        tapSection(menu);
        waitFor(() -> {
            // The fragment's view is fetched again on each poll, so screen ends up as the section
            // the tap opened.
            screen = main.getSupportFragmentManager().findFragmentById(R.id.container_layout).getView();
            Spinner spinner = screen.findViewById(R.id.spinner_list);
            // Waits for both the spinner adapter and the row count, since the categories and the
            // list fill separately.
            return spinner.getAdapter() != null && list().getAdapter().getItemCount() == count;
        });
    }

    private void tapSection(int menu) {
        RecyclerView menuBar = main.findViewById(R.id.rv_menu);
        // The menu bar is laid out first, so the holder for the tapped position exists.
        layout(menuBar);
        menuBar.findViewHolderForAdapterPosition(menu).itemView.performClick();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.rv_list);
    }

    /** Lays a list out tall enough for all its rows to be bound. */
    static void layout(RecyclerView view) {
        shadowOf(Looper.getMainLooper()).idle();
        // EXACTLY specs fix the size whatever the parent allows, so 8000 px is enough height to
        // bind every row in these tests.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
    }

    /** The names on the rows, in the order shown. */
    private List<String> shown() {
        layout(list());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = list().findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.movie_grid_name);
            // Grid rows carry movie_grid_name and list rows movie_linear_name, so one helper reads
            // either layout.
            names.add(String.valueOf((name != null ? name : (TextView) row.findViewById(R.id.movie_linear_name)).getText()));
        }
        return names;
    }

    private String counter() {
        return ((TextView) screen.findViewById(R.id.list_counter)).getText().toString();
    }

    private void selectCategory(int position) {
        ((Spinner) screen.findViewById(R.id.spinner_list)).setSelection(position);
        // Runs the work posted by the selection before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        ((TextInputEditText) screen.findViewById(R.id.searchBar_list)).setText(text);
        // Runs the filtering that the text change posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sort dialog, taps the given item unless it is negative, and gives the labels. */
    private List<String> sortBy(int item) {
        screen.findViewById(R.id.list_sort).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            labels.add(options.getAdapter().getItem(i).toString());
        }
        // A negative item only reads the labels and leaves the dialog open.
        if (item >= 0) {
            // The position doubles as the id; no row view is needed for the click handler.
            options.performItemClick(null, item, item);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    @Test
    public void moviesFilterSearchAndOpenTheInfoScreen() throws Exception {
        // Menu item 1 opens the movies, which should show 4 rows.
        openSection(1, 4);
        // The stand-in's movie without a category is left out; the rows before it stay.
        assertEquals(Arrays.asList("The Long Road", "Night Chase", "Laugh Lines", "Wrong Turn Holiday"), shown());
        assertEquals("Comedy", ((Spinner) screen.findViewById(R.id.spinner_list)).getAdapter().getItem(2));

        selectCategory(1);
        assertEquals(Arrays.asList("The Long Road", "Night Chase"), shown());
        // The counter reads "<count> Movies": 2 rows give "2 Movies".
        assertEquals("2 Movies", counter());
        // The search ignores case: "CHASE" finds "Night Chase".
        search("CHASE");
        assertEquals(Arrays.asList("Night Chase"), shown());

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), started.getComponent().getClassName());
        // The info screen gets the row's id, title and format as extras.
        assertEquals(202, started.getIntExtra("id", 0));
        assertEquals("Night Chase", started.getStringExtra("title"));
        assertEquals("mp4", started.getStringExtra("format"));
    }

    @Test
    public void aFailedRequestEndsTheLoadingAndShowsTheList() throws Exception {
        signedInToAFailingServer();
        tapSection(1);
        // Here waitFor yields the supplier's non-null value, the view of the movie list once it is
        // shown.
        View list = waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container_layout);
            return shown instanceof MovieListFragment ? shown.getView() : null;
        });
        waitFor(() -> list.findViewById(R.id.progress_list).getVisibility() == View.GONE);
        // After the failure the list is fully opaque, so the loading state has ended.
        assertEquals(1f, list.findViewById(R.id.layout_list).getAlpha(), 0f);
    }

    @Test
    public void offlineTheSearchSortLayoutToggleAndRotationKeepTheEmptyList() throws Exception {
        signedInOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tapSection(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.container_layout).getView();
        search("road");
        // Offline the list stays empty and the counter reads "0 Movies".
        assertEquals("0 Movies", counter());
        sortBy(1);
        screen.findViewById(R.id.list_format).performClick();
        // Search, sort and the layout toggle have run before rotation, and the list must still be
        // empty after the activity is recreated.
        turnToLandscape(controller);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    // A holder made before the layout switch is still bound in its own layout.
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void holdersOfEitherLayoutBindAfterASwitch() {
        List<Movie> movies = new ArrayList<>(Arrays.asList(new Movie("Road", 1, "", "11", "mkv", "7.4", "1714000000")));
        // A no-op click listener, since only binding is tested.
        RecyclerView.Adapter adapter = new MovieAdapter(movies, main, (movie, image, name) -> { }, 0);
        RecyclerView parent = new RecyclerView(main);
        parent.setLayoutManager(new GridLayoutManager(main, 1));
        // This holder is made while MovieLayoutMode is still unset, so it uses the grid row.
        RecyclerView.ViewHolder grid = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        PrefsManager.getInstance(main).putInt("MovieLayoutMode", 1);
        // A second holder made after the switch uses the list layout; binding the older grid
        // holder must still fill the grid name view.
        adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(grid, 0);
        assertEquals("Road", grid.itemView.<TextView>findViewById(R.id.movie_grid_name).getText().toString());
    }

    @Test
    public void postersCacheEvictsOnceAnEighthOfTheHeapIsFilled() {
        BitmapLruCache cache = new BitmapLruCache();
        Bitmap poster = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // 1000 × 1000 ARGB_8888 pixels at 4 bytes each: 4000 row bytes × 1000 rows = 4,000,000
        // bytes.
        long bytes = (long) poster.getRowBytes() * poster.getHeight();
        // For example, with a 512 MiB heap an eighth is 67,108,864 bytes, which holds 16 posters,
        // so 18 are put. The +2 makes sure the total passes the limit even after integer division
        // drops the remainder.
        int count = (int) (Runtime.getRuntime().maxMemory() / 8 / bytes) + 2;
        for (int i = 0; i < count; i++) {
            cache.putBitmap("poster" + i, poster);
        }
        // The first key was the least recently used, so it is evicted, while the last one put
        // stays.
        assertNull(cache.getBitmap("poster0"));
        assertSame(poster, cache.getBitmap("poster" + (count - 1)));
    }

    @Test
    public void eachSortOrderIsStoredAndMarked() throws Exception {
        openSection(1, 4);
        PrefsManager prefs = PrefsManager.getInstance(main);
        // Mode 1 is A to Z and mode 2 is Z to A; modes 3 to 6 follow other per-movie values from
        // the provider, and mode 4 matches the order the list first shows.
        String[][] orders = {
                {"Laugh Lines", "Night Chase", "The Long Road", "Wrong Turn Holiday"},
                {"Wrong Turn Holiday", "The Long Road", "Night Chase", "Laugh Lines"},
                {"Wrong Turn Holiday", "Laugh Lines", "Night Chase", "The Long Road"},
                {"The Long Road", "Night Chase", "Laugh Lines", "Wrong Turn Holiday"},
                {"The Long Road", "Laugh Lines", "Night Chase", "Wrong Turn Holiday"},
                {"Wrong Turn Holiday", "Night Chase", "Laugh Lines", "The Long Road"}};
        for (int mode = 1; mode <= 6; mode++) {
            sortBy(mode);
            assertEquals("mode " + mode, Arrays.asList(orders[mode - 1]), shown());
            // Each choice is stored at once as MovieSortMode.
            assertEquals(mode, prefs.getInt("MovieSortMode"));
        }
        List<String> labels = sortBy(-1);
        // Labels start with the default at index 0; index 6, the current mode, is marked with "*
        // ".
        assertEquals("* Lowest rated first", labels.get(6));

        // A search keeps the chosen order.
        search("l");
        // "l" matches every name except "Night Chase", and the rest keep the mode-6 order.
        assertEquals(Arrays.asList("Wrong Turn Holiday", "Laugh Lines", "The Long Road"), shown());
    }

    @Test
    public void layoutToggleSwitchesMoviesToListRows() throws Exception {
        openSection(1, 4);
        screen.findViewById(R.id.list_format).performClick();
        assertEquals("The Long Road", shown().get(0));
        assertNotNull(list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.movie_linear_name));
        assertEquals(1, PrefsManager.getInstance(main).getInt("MovieLayoutMode"));
        // The toggle changes only the movie layout; the series layout stays at 0.
        assertEquals(0, PrefsManager.getInstance(main).getInt("SeriesLayoutMode"));
    }

    @Test
    public void seriesFilterSortSearchAndOpenTheSeriesScreen() throws Exception {
        // Menu item 2 opens the series, two rows.
        openSection(2, 2);
        assertEquals("2 Series", counter());
        selectCategory(2);
        assertEquals(Arrays.asList("Wild Coasts"), shown());
        selectCategory(0);
        sortBy(2);
        assertEquals(Arrays.asList("Wild Coasts", "Harbour Town"), shown());
        // Sorting series leaves MovieSortMode at 0, so the two lists keep separate sort settings.
        assertEquals(0, PrefsManager.getInstance(main).getInt("MovieSortMode"));
        search("harbour");
        assertEquals(Arrays.asList("Harbour Town"), shown());

        // A list row bound again for an unrated series shows no stars.
        screen.findViewById(R.id.list_format).performClick();
        search("harbour");
        shown();
        search("wild");
        // Searching back and forth rebinds the recycled list row, so stars left from the earlier
        // bind would show if they were not reset.
        assertEquals(Arrays.asList("Wild Coasts"), shown());
        assertEquals(0f, list().findViewHolderForAdapterPosition(0).itemView.<RatingBar>findViewById(R.id.movie_linear_rating).getRating(), 0f);
        search("harbour");

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SeriesInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(301, started.getIntExtra("id", 0));
        // Series open with a "name" extra where movies use "title".
        assertEquals("Harbour Town", started.getStringExtra("name"));
    }
}
