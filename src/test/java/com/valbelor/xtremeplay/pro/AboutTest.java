package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valbelor.xtremeplay.pro.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The About screen, and the checks LoginActivity starts: the store version, and the signing
 * certificate every second. The store page is not fetched: PlayStore answers with the version a
 * test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutTest.PlayStore.class, instrumentedPackages = "com.valbelor.xtremeplay.pro.Utils")
public class AboutTest extends TestSupport {
    private static final String MARKET = "market://details?id=com.valbelor.xtremeplay.pro";
    /** A self-signed test certificate (DER), not the app's. */
    private static final String OTHER_CERTIFICATE = "MIIBNjCB3qADAgECAgkAiXoACxR5nCAwCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEVGVzdDAgFw0yNjEyMTgxMTUwNDJaGA8yMTI2MTEyNDExNTA0MlowDzENMAsGA1UEAxMEVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABGaEuOcT4dMB1Yl6XztTL2OHF7I9wufcG0/z+4ZNbncuqM+I88XI0ntvhE71CEL37H8b1Rl7nnQVaal9IprH8rKjITAfMB0GA1UdDgQWBBTCLe9Ai3FlMiGiFBeBJbBqUoHZCTAKBggqhkjOPQQDAgNHADBEAiAerGngymNeu/KyThQ0Ir4JJhK07xlIHVHI+uR+dDwx8QIgTpzBWOCa69ADwTn8b46M+aA7KzcXRV0hC4+eJX69/v8=";

    @Implements(AppUtils.class)
    public static class PlayStore {
        static String version;

        @Implementation
        protected static String fetchPlayStoreVersion() {
            return version;
        }
    }

    private AboutUsActivity about;

    @Before
    public void runVersionCheckInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aboutShowsTheVersionAndStartsEachLink() throws Exception {
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("2.7beta", about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName);
        assertEquals("Version 2.7beta", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        Intent share = chooserTarget(tap(R.id.aboutSuggestUs));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.valbelor.xtremeplay.pro"));
        assertEquals(MARKET, tap(R.id.aboutRate).getDataString());
        assertEquals("https://drive.google.com/drive/folders/EXAMPLE_FOLDER_ID", tap(R.id.aboutTranslate).getDataString());
        Intent mail = chooserTarget(tap(R.id.aboutReportError));
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://m.me/example.page", tap(R.id.aboutFacebook).getDataString());
        assertEquals("skype://live:example_user?chat", tap(R.id.aboutSkype).getDataString());
        assertEquals(about.getString(R.string.about_update_chech_config), check("2.7beta"));
    }

    @Test
    public void aboutsUpdateCheckReportsWhatItFinds() {
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_update_chech_config), check("2.7BETA"));
        assertEquals(about.getString(R.string.about_update_chech_config_beta), check("Varies with device"));
        assertEquals(about.getString(R.string.about_update_error_playstore_message), check(""));
        assertEquals(about.getString(R.string.about_update_error_playstore_message), check(null));
        assertEquals(about.getString(R.string.about_update_dialog_message), check("2.8"));
        updateChosen(about);
    }

    @Test
    public void startOffersTheUpdateOnlyForAnotherReadableVersion() {
        for (String version : new String[]{"2.7BETA", "Varies with device", "", null}) {
            PlayStore.version = version;
            start();
            assertNull(version, ShadowDialog.getLatestDialog());
        }
        PlayStore.version = "2.8";
        LoginActivity login = start();
        assertEquals(login.getString(R.string.about_update_dialog_message), message());
        updateChosen(login);
    }

    @Test
    public void aForeignSignatureShowsTheSecurityDialogAndAFailedLookupNone() {
        PlayStore.version = "2.7beta";
        LoginActivity login = start();
        // Robolectric's package has no signatures, so the lookup fails on every tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(OTHER_CERTIFICATE, Base64.DEFAULT))};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.security_error), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, shadowOf(login).getNextStartedActivity().getDataString());
        assertTrue(login.isFinishing());
    }

    private static LoginActivity start() {
        ShadowDialog.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Presses Update in the update dialog: the store opens and the screen closes. */
    private static void updateChosen(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    private Intent tap(int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    private static Intent chooserTarget(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs About's update check against the given store version; gives the toast or dialog text. */
    private String check(String storeVersion) {
        PlayStore.version = storeVersion;
        ShadowToast.reset();
        about.findViewById(R.id.aboutCheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : message();
    }
}
