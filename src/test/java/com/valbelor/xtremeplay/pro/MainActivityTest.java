/*
 * Robolectric tests of the main screen, whose five-item menu bar swaps the fragment shown in the
 * container. The chosen section is kept across starts, and only the last tapped icon is
 * highlighted, also once change animations have run. Sign-out goes through a confirmation dialog,
 * and back must be pressed twice within a time window to exit. Each test starts signed in through
 * the inherited signedIn helper and idles the main looper before it reads the shown fragment, so
 * pending fragment transactions are committed.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.LiveListFragment;
import app.profile.MovieListFragment;
import app.profile.OptionsFragment;
import app.profile.ProfileFragment;

import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    private MainActivity start() {
        signedIn(USER, PASSWORD);
        // An intent without extras, so the screen starts without the epg_conf flag that sign-in
        // passes.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // Fragment transactions are posted, so the looper must run before the container holds the
        // new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_layout);
    }

    private static void tapMenu(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so all five
        // items must be on screen.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void menuBarSwitchesSections() {
        MainActivity main = start();
        Fragment live = shown(main);
        assertTrue(live instanceof LiveListFragment);
        tapMenu(main, 0);
        // Tapping the section already shown keeps the same fragment instance and does not replace
        // it.
        assertSame(live, shown(main));

        tapMenu(main, 1);
        assertTrue(shown(main) instanceof MovieListFragment);
        // Items 1 and 2 both show MovieListFragment and differ only in the "type" argument, 0 or
        // 1.
        assertEquals(0, shown(main).getArguments().getInt("type"));
        tapMenu(main, 2);
        assertTrue(shown(main) instanceof MovieListFragment);
        assertEquals(1, shown(main).getArguments().getInt("type"));
        tapMenu(main, 3);
        assertTrue(shown(main) instanceof ProfileFragment);
        tapMenu(main, 4);
        assertTrue(shown(main) instanceof OptionsFragment);

        // A later start opens on the last section, with its icon highlighted.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(shown(again) instanceof OptionsFragment);
        RecyclerView menu = again.findViewById(R.id.rv_menu);
        // The selected icon has alpha 1; the others stay at 0.5, as the next test checks.
        assertEquals(1f, menu.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.menubar_icon).getAlpha(), 0f);
        tapMenu(again, 0);
        assertTrue(shown(again) instanceof LiveListFragment);
    }

    @Test
    public void menuBarHighlightsOnlyTheLastTappedSectionThroughItsChangeAnimations() {
        MainActivity main = start();
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // The sequence ends on 0, so the highlight must also move back to the first item.
        for (int tapped : new int[]{1, 2, 3, 4, 0}) {
            tapMenu(main, tapped);
            // Long enough for the default item animator's change animations to end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < 5; i++) {
                View icon = menu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.menubar_icon);
                // For example, after tapping 3, icon 3 must be exactly 1 and icons 0, 1, 2 and 4
                // exactly 0.5; a zero delta allows no value in between.
                assertEquals("icon " + i + " after tapping " + tapped, i == tapped ? 1f : .5f, icon.getAlpha(), 0f);
            }
        }
    }

    @Test
    public void signOutClearsCredentialsAndReturnsToSignIn() {
        MainActivity main = start();
        PrefsManager prefs = PrefsManager.getInstance(main);

        main.findViewById(R.id.sing_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sign_out_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button only closes the dialog: credentials stay and the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(USER, prefs.getString("Username"));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.sing_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("Host"));
        assertEquals("", prefs.getString("Username"));
        assertEquals("", prefs.getString("Password"));
        // Sign-out also clears RememberMe and the three credentials.
        assertFalse(prefs.getBoolean("RememberMe"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = start();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A second press after more than two seconds only warns again.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        other.onBackPressed();
        // A 2.1 s real sleep passes the two-second window; the looper clock is not advanced here.
        Thread.sleep(2100);
        // Resets the toast record so the assert below sees a new warning and not the first one.
        ShadowToast.reset();
        other.onBackPressed();
        assertEquals(other.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
