/*
 * Signs in, opens the main screen, taps the fifth menu bar entry and walks its six option rows in
 * order, checking each row's label and the screen its tap starts. The names and screens arrays are
 * parallel, so row i must match index i in both; adding or reordering an option means editing both
 * arrays together.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.pro.Activity.HelpActivity;
import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Activity.ParentalControlActivity;
import com.valbelor.xtremeplay.pro.Activity.SettingsActivity;
import com.valbelor.xtremeplay.pro.Activity.SpeedTestActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the options section of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends TestSupport {

    @Test
    public void eachOptionOpensItsScreenAndSignOutReturnsToSignIn() throws Exception {
        signedIn(USER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // Position 4 is the fifth menu entry; the holder is waited for because it is only bound
        // once the menu has been filled after setup.
        waitFor(() -> menu.findViewHolderForAdapterPosition(4)).itemView.performClick();
        RecyclerView options = waitFor(() -> main.findViewById(R.id.card_recycler_view));

        String[] names = {"Settings", "Speed test", "Parental control", "Help", "About", "Log in"};
        Class<?>[] screens = {SettingsActivity.class, SpeedTestActivity.class, ParentalControlActivity.class,
                HelpActivity.class, AboutUsActivity.class, LoginActivity.class};
        for (int i = 0; i < names.length; i++) {
            // The lambda given to waitFor needs an effectively final copy of the loop index.
            int position = i;
            RecyclerView.ViewHolder option = waitFor(() -> options.findViewHolderForAdapterPosition(position));
            assertEquals(names[i], ((TextView) option.itemView.findViewById(R.id.option_name)).getText().toString());
            option.itemView.performClick();
            // The next started intent is taken right after each click, so each assertion sees only
            // the intent that this row's tap started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // Checked once, after all six taps; going by the test's name, the last row, which starts
        // the sign-in screen, is the one expected to close the main screen.
        assertTrue(main.isFinishing());
    }
}
