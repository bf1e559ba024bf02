/*
 * Unlike the other tests, this one does not extend TestSupport, so it starts and stops its own
 * provider and none of the app's static state is reset before it. Native graphics mode draws the
 * screens as real pixels, which screenshot writes out as PNG files. The main screen is built by
 * hand from the intent the sign-in started, because Robolectric only records started activities
 * and does not launch them.
 */
package com.valbelor.xtremeplay.pro;

import static com.valbelor.xtremeplay.pro.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import provider.ProviderStub;

/**
 * The app's start here: the provider stand-in on 127.0.0.1, the launcher screen as Android starts
 * it, sign-in through the form, then the main screen; a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which getHost then reports.
        ProviderStub provider = ProviderStub.start(0);
        try {
            // Names the launcher activity by package and class, as the launcher's intent does on a
            // device.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.valbelor.xtremeplay.pro", LoginActivity.class.getName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
            // The form's fields are static in LoginActivity, so they are filled without looking
            // them up.
            LoginActivity.hostEditText.setText(provider.getHost());
            LoginActivity.usernameEditText.setText(TestSupport.USER);
            LoginActivity.passwordEditText.setText(TestSupport.PASSWORD);
            screenshot(login, "target/screen-login.png");
            login.findViewById(R.id.saveButton).performClick();
            // getNextStartedActivity gives null until sign-in starts an activity, so waitFor keeps
            // polling.
            Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            waitFor(() -> {
                RecyclerView list = main.findViewById(R.id.rv_list);
                // The list or its adapter may not exist yet, and an empty list also counts as not
                // ready.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
            });
            screenshot(main, "target/screen-main.png");
        } finally {
            // Runs on failure too, so the port is always freed.
            provider.stop();
        }
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
