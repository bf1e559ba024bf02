/*
 * Drives the parental-control screen through its password dialog and category list, then checks
 * what the locks do elsewhere. Each test signs in first; the password lives under the
 * ParentPassword preference, and locks are saved per user and read back through
 * StoreHolder.categoryStore. The helpers do the UI work: answer fills the newest dialog's fields
 * and presses OK, tap finds a category row by its title and clicks it, and open switches the main
 * screen's section and sums up its lists.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.StoreHolder;
import app.network.PlayerApiClient;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Activity.ParentalControlActivity;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest extends TestSupport {

    @Test
    public void lockedCategoriesLeaveTheLiveMovieAndSeriesLists() throws Exception {
        signedIn(USER, PASSWORD);
        ParentalControlActivity screen = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // No password is stored yet, so the dialog asks for a new one twice; an equal pair creates
        // it and shows the create toast.
        answer("1234", "1234");
        assertEquals(screen.getString(R.string.parent_warn_create_password), ShadowToast.getTextOfLatestToast());
        Spinner type = screen.findViewById(R.id.parental_spinner);
        RecyclerView list = screen.findViewById(R.id.parental_recyclerview);
        tap(list, "Sports");
        // Each spinner position shows another content type, so each tap locks one category of the
        // type selected at that moment.
        type.setSelection(1);
        tap(list, "Action");
        type.setSelection(2);
        tap(list, "Drama");

        // The main screen reads the locks back from the user's file.
        StoreHolder.categoryStore.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu positions 0, 1 and 2 are expected to match spinner types 0, 1 and 2, so each list
        // should lack the one category locked there: Sports, Action and Drama.
        assertEquals("[Documentary] 1", open(main, 2));
        assertEquals("[Comedy] 2", open(main, 1));
        assertEquals("[News, Kids] 3", open(main, 0));
    }

    @Test
    public void passwordIsCreatedCheckedAndChanged() throws Exception {
        signedIn(USER, PASSWORD);
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        ParentalControlActivity first = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // Empty or unequal pairs are refused and the dialog comes back; cancel leaves the screen.
        answer("", "");
        // Two empty fields are refused with their own warning, before the fields are compared.
        assertEquals(first.getString(R.string.parent_warn_not_password), ShadowToast.getTextOfLatestToast());
        answer("1234", "4321");
        // An unequal pair stores nothing, and the dialog shown again is the one whose cancel
        // button is pressed next.
        assertEquals("", prefs.getString("ParentPassword"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the cancel click, so isFinishing is read after the screen
        // has reacted.
        shadowOf(first.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // With a password already stored, the next screen asks for it in a single field instead of
        // creating one.
        prefs.putString("ParentPassword", "1234");
        ParentalControlActivity screen = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        AlertDialog check = answer("12345");
        assertEquals(screen.getString(R.string.parent_warn_error_password), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the error toast and a fresh dialog, so the latest dialog is no
        // longer the one just answered.
        assertNotSame(check, ShadowDialog.getLatestDialog());
        // The right password closes the dialog and keeps the screen open.
        assertFalse(answer("1234").isShowing());
        assertFalse(screen.isFinishing());

        // The change button brings back the two-field dialog, and an equal pair overwrites the
        // stored password.
        screen.findViewById(R.id.parental_password_change).performClick();
        answer("5678", "5678");
        assertEquals("5678", prefs.getString("ParentPassword"));
        assertEquals(screen.getString(R.string.parent_warn_change_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondTapUnlocksAndLocksAreKeptPerUser() throws Exception {
        signedIn(USER, PASSWORD);
        // The password is preset so the screen asks for it only once.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("ParentPassword", "1234");
        ParentalControlActivity screen = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        answer("1234");
        RecyclerView list = screen.findViewById(R.id.parental_recyclerview);
        tap(list, "News");
        tap(list, "Kids");
        // Kids is tapped twice, locking and then unlocking it; tap returns the row laid out again,
        // so its icon shows the state after the second tap.
        ImageView kids = tap(list, "Kids").itemView.findViewById(R.id.parental_icon);
        assertEquals(R.drawable.ic_parental_open, shadowOf(kids.getDrawable()).getCreatedFromResId());

        StoreHolder.categoryStore.clear();
        // Reloading the signed-in user's locks finds only News, category 1 of the live type, so
        // the Kids unlock was saved as well.
        StoreHolder.categoryStore.load(screen, USER);
        assertEquals(1, StoreHolder.categoryStore.size());
        assertTrue(StoreHolder.categoryStore.containsCategory(new Category(1, PlayerApiClient.LIVE_TYPE)));
        StoreHolder.categoryStore.clear();
        // Another user name loads no locks, which shows the locks are kept per user.
        StoreHolder.categoryStore.load(screen, "expired");
        assertEquals(0, StoreHolder.categoryStore.size());
    }

    /** Types the values into the open password dialog and presses OK; returns that dialog. */
    private static AlertDialog answer(String... values) {
        // The latest dialog is the one on screen; its form is the first child of the custom panel,
        // with the fields in the order the values are given.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK click posts, such as toasts or a replacement dialog, before the
        // caller asserts.
        shadowOf(dialog.getContext().getMainLooper()).idle();
        return dialog;
    }

    /** Waits for the category's row, taps it and returns it laid out again. */
    private static RecyclerView.ViewHolder tap(RecyclerView list, String name) throws Exception {
        // The lambda returns null until a matching row exists, so it can be asked again; measure
        // and layout run each time because rows are only bound by a layout pass, and the
        // 4000-pixel height is meant to bind every row.
        RecyclerView.ViewHolder row = waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            // The adapter is null until the list has data, which counts as not ready yet.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (((TextView) holder.itemView.findViewById(R.id.parental_title)).getText().toString().equals(name)) {
                    return holder;
                }
            }
            return null;
        });
        // The position is kept so that the row can be looked up again after the click and the new
        // layout, which may bind it to another holder.
        int position = row.getAdapterPosition();
        row.itemView.performClick();
        shadowOf(list.getContext().getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps a menu bar item; gives the provider's categories listed there and the count of entries shown. */
    private static String open(MainActivity main, int position) throws Exception {
        ((RecyclerView) main.findViewById(R.id.rv_menu)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns null until the section's fragment has a view, a filled spinner and a non-empty
        // list.
        return waitFor(() -> {
            View shown = main.getSupportFragmentManager().findFragmentById(R.id.container_layout).getView();
            Spinner spinner = shown == null ? null : shown.findViewById(R.id.spinner_list);
            RecyclerView.Adapter<?> entries = shown == null ? null : ((RecyclerView) shown.findViewById(R.id.rv_list)).getAdapter();
            if (spinner == null || spinner.getAdapter() == null || entries == null || entries.getItemCount() == 0) {
                return null;
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                names.add(spinner.getAdapter().getItem(i).toString());
            }
            // remove takes out only the first match, dropping the All and Favorites entries so
            // that only the provider's categories remain.
            names.remove(main.getString(R.string.title_all));
            names.remove(main.getString(R.string.title_favorites));
            // List.toString gives a bracketed, comma-separated list, so a result looks like
            // "[News, Kids] 3".
            return names + " " + entries.getItemCount();
        });
    }
}
