package app.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.w;

import com.valbelor.xtremeplay.pro.R;

/**
 * Replaces the fragment in the main container with a fade and adds the change to the back stack so
 * Back returns to the previous screen.
 */
public class FragmentSwitcher {
    public static void replaceWithFade(n fragmentManager, Fragment fragment) {
        w fragmentTransaction = fragmentManager.l();
        fragmentTransaction.p(R.anim.anime_fade_in, R.anim.anime_fade_out);
        fragmentTransaction.n(R.id.container_layout, fragment);
        fragmentTransaction.f(null);
        fragmentTransaction.g();
    }
}
