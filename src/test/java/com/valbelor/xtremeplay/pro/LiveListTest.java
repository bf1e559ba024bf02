/*
 * Covers the live TV list of MainActivity: a category spinner, a RecyclerView of channels on a
 * GridLayoutManager, a search box, a counter, a layout button and a favourite star per row.
 * Helpers act on the views and then idle the main looper, so posted updates are in place before
 * rows are read. start() waits until categories, LiveListFragment.channels and
 * StoreConfig.favoritesFile are all set. Favourites are written to favorites_<user>.xml in the
 * files dir and need storage permission; category locks saved for the user before start hide a
 * category and its channels.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.StoreConfig;
import app.epg.download.StoreHolder;
import app.network.PlayerApiClient;
import app.profile.LiveListFragment;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A tall portrait screen, so that every row of the stand-in's list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LiveListTest extends TestSupport {

    private MainActivity start() throws InterruptedException {
        signedIn(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Categories and channels are in, and a category has been chosen (which names the
        // favourites file).
        waitFor(() -> spinner(main).getAdapter() != null && !LiveListFragment.channels.isEmpty()
                && StoreConfig.favoritesFile != null);
        // Idling runs the list updates still posted after the data arrived, so rows exist when
        // tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Spinner spinner(MainActivity main) {
        return main.findViewById(R.id.spinner_list);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rv_list);
    }

    private static List<String> categories(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner(main).getCount(); i++) {
            names.add((String) spinner(main).getItemAtPosition(i));
        }
        return names;
    }

    private static void select(MainActivity main, String category) {
        // indexOf gives -1 for a name not listed, so callers must pass a category the spinner
        // holds.
        spinner(main).setSelection(categories(main).indexOf(category));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the text filters the list; idling applies the result to the rows.
     */
    private static void search(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.searchBar_list)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(MainActivity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null for a position with no laid-out holder.
        return list(main).findViewHolderForAdapterPosition(position);
    }

    /** The channel names in the rows shown. */
    private static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Counts by the adapter, so a row that isn't laid out makes row() return null and this
        // fail.
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(main, i).itemView.findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }

    private static String counter(MainActivity main) {
        return ((TextView) main.findViewById(R.id.list_counter)).getText().toString();
    }

    private static void star(MainActivity main, int position) {
        row(main, position).itemView.findViewById(R.id.chFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean starred(MainActivity main, int position) {
        ImageView icon = row(main, position).itemView.findViewById(R.id.chFavorite);
        // A row counts as starred when its icon was created from ic_favorite_active.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_active;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String favouritesFile() throws Exception {
        // Reads favorites_<USER>.xml from the files dir as UTF-8; it throws if the file was never
        // written.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "favorites_" + USER + ".xml").toPath()), "UTF-8");
    }

    @Test
    public void listsCategoriesAndChannelsFiltersSearchesAndTogglesLayout() throws Exception {
        MainActivity main = start();
        assertEquals(Arrays.asList("All", "Favourites", "News", "Sports", "Kids"), categories(main));
        assertEquals(Arrays.asList("Demo News", "Demo World", "Demo Sport", "Demo Kids"), shown(main));
        // The counter shows the number of rows shown, 4 here, followed by Live TV.
        assertEquals("4 Live TV", counter(main));

        select(main, "News");
        assertEquals(Arrays.asList("Demo News", "Demo World"), shown(main));
        assertEquals("2 Live TV", counter(main));
        // The search ignores case and looks only within the chosen category.
        search(main, "WORLD");
        assertEquals(Arrays.asList("Demo World"), shown(main));
        // sport finds nothing inside News even though Demo Sport exists in another category.
        search(main, "sport");
        assertEquals(Arrays.asList(), shown(main));
        // The search is cleared before switching, so only the category filters Sports.
        search(main, "");
        select(main, "Sports");
        assertEquals(Arrays.asList("Demo Sport"), shown(main));

        // List rows (the default) in one column; the button switches to a grid of two and back.
        assertEquals(1, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(main, 0).itemView).getOrientation());
        // LiveLayoutMode is 0 after the first click and 1 after the second, so 1 stands for the
        // list and 0 for the grid.
        main.findViewById(R.id.list_format).performClick();
        assertEquals(0, PrefsManager.getInstance(main).getInt("LiveLayoutMode"));
        assertEquals(2, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(main, 0).itemView).getOrientation());
        // The Sports filter survives the switch.
        assertEquals(Arrays.asList("Demo Sport"), shown(main));
        main.findViewById(R.id.list_format).performClick();
        assertEquals(1, PrefsManager.getInstance(main).getInt("LiveLayoutMode"));
    }

    @Test
    public void aFailedRequestEndsTheLoadingAndShowsTheList() throws Exception {
        signedInToAFailingServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // With the request failing, the test needs the progress bar gone and the list layout at
        // full alpha 1.
        waitFor(() -> main.findViewById(R.id.progress_list).getVisibility() == View.GONE);
        assertEquals(1f, main.findViewById(R.id.layout_list).getAlpha(), 0f);
    }

    @Test
    public void offlineTheSearchLayoutToggleAndRotationKeepTheEmptyList() throws Exception {
        signedInOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        // Offline there are no channels; after a search, the layout switch and turnToLandscape the
        // adapter still holds 0 items.
        search(main, "news");
        assertEquals("0 Live TV", counter(main));
        main.findViewById(R.id.list_format).performClick();
        turnToLandscape(controller);
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void lockedCategoryAndItsChannelsLeaveTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A locked Sports category (id 2, live type) is saved for USER and the in-memory store
        // emptied, so the lock can reach the screen only through what was saved.
        StoreHolder.categoryStore.add(new Category(2, "Sports", 0, PlayerApiClient.LIVE_TYPE));
        StoreHolder.categoryStore.save(context, USER);
        StoreHolder.categoryStore.clear();

        // MainActivity loads the locks saved for this user.
        MainActivity main = start();
        assertEquals(Arrays.asList("All", "Favourites", "News", "Kids"), categories(main));
        assertEquals(Arrays.asList("Demo News", "Demo World", "Demo Kids"), shown(main));
    }

    @Test
    public void starSavesFavouritesForTheUserAndUnstarringInFavouritesDropsTheRow() throws Exception {
        // Storage is granted first so that starring writes the file.
        grantStorage();
        MainActivity main = start();
        // Positions 1 and 3 under All are Demo World and Demo Kids.
        star(main, 1);
        star(main, 3);
        assertTrue(starred(main, 1));
        assertTrue(favouritesFile().contains("<title>Demo World</title>"));
        select(main, "Favourites");
        assertEquals(Arrays.asList("Demo World", "Demo Kids"), shown(main));

        // The row leaves the Favourites view at once, and the store and the file lose it.
        star(main, 0);
        assertEquals(Arrays.asList("Demo Kids"), shown(main));
        assertFalse(favouritesFile().contains("Demo World"));
        assertTrue(favouritesFile().contains("<title>Demo Kids</title>"));
        select(main, "All");
        // Back under All, Demo World at position 1 has no star.
        assertFalse(starred(main, 1));
        // Under All, unstarring keeps the row and clears its star.
        star(main, 3);
        assertFalse(starred(main, 3));
        // All still has 4 rows after unstarring Demo Kids, and Favourites is then empty.
        assertEquals(4, list(main).getAdapter().getItemCount());
        select(main, "Favourites");
        assertEquals(Arrays.asList(), shown(main));
    }

    @Test
    public void favouritesNeedStoragePermissionAndComeBackFromTheUsersFile() throws Exception {
        MainActivity main = start();
        // Without storage permission, starring asks with request code 200 and leaves the row
        // unstarred.
        star(main, 0);
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(starred(main, 0));

        grantStorage();
        star(main, 0);
        assertTrue(starred(main, 0));

        // As in a new process: the store is empty and is read back from favorites_demo.xml.
        StoreHolder.channelStore.clear();
        StoreConfig.favoritesFile = null;
        MainActivity again = start();
        // The first row, Demo News, is starred again after the reload.
        assertTrue(starred(again, 0));
        select(again, "Favourites");
        assertEquals(Arrays.asList("Demo News"), shown(again));
    }
}
