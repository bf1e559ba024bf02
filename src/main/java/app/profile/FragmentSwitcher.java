/*
 * Replaces whatever fragment is in container_layout with the given one, using fade animations, and
 * adds the change to the back stack so Back returns to the previous fragment.
 */
package app.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valbelor.xtremeplay.pro.R;

public class FragmentSwitcher {
    public static void replaceWithFade(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anime_fade_in, R.anim.anime_fade_out);
        fragmentTransaction.replace(R.id.container_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
