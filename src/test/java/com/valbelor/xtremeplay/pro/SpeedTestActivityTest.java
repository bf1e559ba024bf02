/*
 * Robolectric tests of SpeedTestActivity: result launches it, checks the title and polls until the
 * result text differs from the running message. The first test parses the speed and size and
 * compares the size with a direct download of the same xmltv.php. The second stops the provider
 * first and expects the network error.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valbelor.xtremeplay.pro.Activity.SpeedTestActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the speed test downloads the provider's guide and shows the speed and the size. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest extends TestSupport {

    private String result() throws Exception {
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.speedTestResult);
        String running = activity.getString(R.string.speed_test_running);
        assertEquals("Speed test", activity.getTitle());
        // Returning null keeps waitFor polling while the running message is shown.
        return waitFor(() -> running.equals(result.getText().toString()) ? null : result.getText().toString());
    }

    @Test
    public void showsTheSpeedOfTheGuideDownload() throws Exception {
        signedIn(USER, PASSWORD);
        Matcher shown = Pattern.compile("(\\d+\\.\\d\\d) Mbit/s\n(\\d+) bytes").matcher(result());
        assertTrue(shown.matches());
        assertTrue(Double.parseDouble(shown.group(1)) > 0);
        try (InputStream guide = new URL(provider.getHost() + "xmltv.php?username=demo&password=demo1234").openStream()) {
            // The guide's times have a fixed width, so a second download has the same length even
            // if the hour turns between the two.
            assertEquals(guide.readAllBytes().length, Integer.parseInt(shown.group(2)));
        }
    }

    @Test
    public void showsNetworkErrorWhenTheProviderIsDown() throws Exception {
        signedIn(USER, PASSWORD);
        // Stopped before the activity is built, so its first request already fails.
        provider.stop();
        assertEquals("No network connection", result());
    }
}
