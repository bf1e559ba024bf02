/*
 * Checks the programme guide from download to display. MainActivity started with the epg_conf
 * extra and the EPGAuto preference loads the guide, and the first live row is then expected to
 * show the programme on air. StoreHolder.guideStore is also fed a hand-written file and queried
 * per channel. The guide in GuideStore, the StoreConfig flags and AppUtils.downloadThread are
 * static and outlive an activity, which the second test uses to act as a later launch.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.GuideStore;
import app.epg.download.StoreConfig;
import app.epg.download.StoreHolder;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Models.Programme;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends TestSupport {
    private static final long HOUR = 3600000;

    /** Opens the main screen as sign-in does (extra epg_conf), with EPG auto-loading on or off. */
    private MainActivity start(boolean epgAuto, boolean fromSignIn) {
        Context context = RuntimeEnvironment.getApplication();
        signedIn(USER, PASSWORD);
        AppUtils.initDefaultSettings(context);
        PrefsManager.getInstance(context).putBoolean("EPGAuto", epgAuto);
        // epg_conf marks a start from sign-in; the second test shows the guide loads only when
        // this extra and EPGAuto are both true.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("epg_conf", fromSignIn)).setup().get();
    }

    /** The first row (Demo News) once it shows the programme on air, "News Now". */
    private static View newsRow(MainActivity main) throws InterruptedException {
        return waitFor(() -> {
            RecyclerView.ViewHolder row = ((RecyclerView) main.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0);
            // episode_duration holds the title of the programme on air; null keeps waitFor going
            // until the guide has been applied to the row.
            return row != null && "News Now".equals(text(row.itemView, R.id.episode_duration)) ? row.itemView : null;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void autoLoadedGuideShowsTheProgrammeOnAirAtTheDevicesTimeNow() throws Exception {
        // A zone on summer time today, so its offset now is not its standard one.
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        // Berlin is used when Sydney is on standard time, which falls in Berlin's summer.
        TimeZone.setDefault(sydney.inDaylightTime(new Date()) ? sydney : TimeZone.getTimeZone("Europe/Berlin"));
        long hour = hourStart();
        View row = newsRow(start(true, true));
        // EPGAutoTimeZone is on by default.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // Times are shown in the default zone: if hour is 10:00 there, the row reads 10:00 and
        // 11:00.
        assertEquals(hhmm.format(hour), text(row, R.id.epg_start));
        assertEquals(hhmm.format(hour + HOUR), text(row, R.id.epg_end));
        ProgressBar bar = row.findViewById(R.id.progressEPG);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress is the percent of the hour gone: 45 minutes past hour gives 2700000 * 100 /
        // 3600000 = 75, with 2 allowed for time passing.
        assertEquals((System.currentTimeMillis() - hour) * 100 / HOUR, bar.getProgress(), 2);
    }

    @Test
    public void guideLoadsOnlyWhenAskedAndSameSizeIsReadFromDisk() throws Exception {
        start(false, true);
        start(true, false);
        // Neither a start without EPGAuto nor one without epg_conf adds a guide provider.
        assertTrue(GuideStore.guideProviders.isEmpty());

        hourStart();
        newsRow(start(true, true));
        Thread download = AppUtils.downloadThread;
        // Joining the download lets the file and its size be written before the in-memory guide is
        // cleared.
        download.join();
        // A later start: the guide in memory is gone, the file and its size are kept, and the
        // unchanged guide is read from the file instead of being downloaded again.
        GuideStore.channelGuides.clear();
        GuideStore.programmes.clear();
        StoreConfig.guideLoaded = false;
        newsRow(start(true, true));
        // The same thread object means no new download was started, so the second row came from
        // the file.
        assertSame(download, AppUtils.downloadThread);
    }

    private static String programme(String channel, long start, long stop, String titles) {
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss");
        // Local GMT+2 wall time followed by +0200 makes each parsed instant equal start or stop in
        // any default zone; 10:00 UTC is written with time part 120000 and +0200.
        xmltv.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        return "<programme start=\"" + xmltv.format(start) + " +0200\" stop=\"" + xmltv.format(stop)
                + " +0200\" channel=\"" + channel + "\">" + titles + "</programme>";
    }

    @Test
    public void repositoryListsAChannelsProgrammesAndFindsTheOneOnAir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StoreConfig.filesDir = context.getFilesDir() + "/";
        File file = new File(context.getFilesDir(), "epg.xml");
        long now = System.currentTimeMillis();
        try (FileWriter out = new FileWriter(file)) {
            // Channel a has two display names, of which only the first finds programmes; Broken
            // has times that can't be parsed, and Now has two titles, of which the first is kept.
            out.write("<tv><channel id=\"a\"><display-name>One</display-name><display-name>Uno</display-name></channel>"
                    + "<channel id=\"b\"><display-name>Two</display-name></channel>"
                    + programme("a", now - 2 * HOUR, now - HOUR, "<title>Past</title>")
                    + programme("b", now - HOUR, now + HOUR, "<title>Other</title>")
                    + "<programme start=\"soon\" stop=\"later\" channel=\"a\"><title>Broken</title></programme>"
                    + programme("a", now - HOUR, now + HOUR, "<title>Now</title><title>Jetzt</title>")
                    + programme("a", now + HOUR, now + 2 * HOUR, "<title>Next</title>")
                    + "</tv>");
        }
        StoreHolder.guideStore.load(context, 0);

        List<String> titles = new ArrayList<>();
        for (Programme programme : StoreHolder.guideStore.getProgrammes("One")) {
            titles.add(programme.getTitle());
        }
        // Programmes keep file order, the one with bad times included, and channel b's programme
        // is left out.
        assertEquals(List.of("Past", "Broken", "Now", "Next"), titles);
        // One more than the index of "Now"; times that don't parse are never on air.
        assertEquals(3, StoreHolder.guideStore.getCurrentIndex("One"));
        // Two's only programme, Other, is on air at index 0, giving 1.
        assertEquals(1, StoreHolder.guideStore.getCurrentIndex("Two"));
        assertTrue(StoreHolder.guideStore.getProgrammes("Uno").isEmpty());
        assertEquals(0, StoreHolder.guideStore.getCurrentIndex("Nobody"));

        assertTrue(file.delete());
        // A load with the file gone leaves One empty, so each load replaces what the store held
        // before.
        StoreHolder.guideStore.load(context, 0);
        assertTrue(StoreHolder.guideStore.getProgrammes("One").isEmpty());
    }
}
