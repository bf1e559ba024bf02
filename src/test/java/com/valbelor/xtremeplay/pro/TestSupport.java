package com.valbelor.xtremeplay.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.epg.download.GuideStore;
import app.epg.download.StoreConfig;
import app.epg.download.StoreHolder;
import app.network.RequestManager;
import app.profile.LiveListFragment;
import app.profile.MovieListFragment;
import app.ui.adapter.ChannelListAdapter;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;
import com.valbelor.xtremeplay.pro.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.io.IOException;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import provider.ProviderStub;

/**
 * Base of the Robolectric tests: a provider stand-in per test, and the app's static state (which
 * lives as long as the class loader, where on a device it lives as long as the process) emptied
 * before each test.
 */
public abstract class TestSupport {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    protected ProviderStub provider;
    /** The device's zone, which a test may change and gets back after it. */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void resetApp() throws IOException {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "selectedMenu", 0);
        ChannelListAdapter.settings = null;
        AppUtils.prefs = null;
        AppUtils.progressDialog = null;
        AppUtils.downloadThread = null;
        StoreHolder.channelStore.clear();
        StoreHolder.categoryStore.clear();
        GuideStore.guideProviders.clear();
        GuideStore.channelGuides.clear();
        GuideStore.programmes.clear();
        StoreConfig.guideLoaded = false;
        StoreConfig.favoritesFile = null;
        StoreConfig.filesDir = null;
        LiveListFragment.channels.clear();
        LiveListFragment.categories.clear();
        MovieListFragment.movies.clear();
        MovieListFragment.categories.clear();
        SeriesInfoActivity.seasons = null;
        provider = ProviderStub.start(0);
    }

    @After
    public void stopProvider() {
        provider.stop();
        TimeZone.setDefault(zone);
    }

    /** Stores the credentials under the keys that LoginActivity's sign-in writes. */
    protected void signedIn(String username, String password) {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("Host", provider.getHost());
        prefs.putString("Username", username);
        prefs.putString("Password", password);
    }

    /** Signs in to a path the stand-in doesn't serve, so every request is answered 404. */
    protected void signedInToAFailingServer() {
        signedIn(USER, PASSWORD);
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("Host", provider.getHost() + "gone/");
    }

    /** Signed in with the device offline and, as nothing then answers, the provider failing. */
    protected void signedInOffline() {
        signedInToAFailingServer();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Turns the screen of an activity that handles the change itself. */
    protected static void turnToLandscape(ActivityController<?> controller) {
        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
    }

    /** The stand-in's programmes turn at the full hour: start clear of it. */
    protected static long hourStart() throws InterruptedException {
        long hour = 3600000L;
        long now = System.currentTimeMillis();
        if (now % hour > hour - 60000) {
            Thread.sleep(hour - now % hour + 1000);
            now = System.currentTimeMillis();
        }
        return now - now % hour;
    }

    /** Runs the main looper until the supplier gives a value; background threads run meanwhile. */
    public static <T> T waitFor(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
