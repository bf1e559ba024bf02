/*
 * Opens the main screen's profile section and checks the account fields ProfileFragment shows in
 * its static text views, plus its formatRemaining helper. openProfile signs in, taps menu position
 * 3 and waits until the status text is filled, which marks a loaded account; tapProfile is also
 * used alone where loading fails. Day counts are checked against java.time on the current UTC
 * date, so the expected values follow the day the test runs.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileFragment;

import com.valbelor.xtremeplay.pro.Activity.MainActivity;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the profile section of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends TestSupport {
    /** Dates shown in UTC, where the stand-in's unix times fall on midnight. */
    @Before
    public void fixZone() {
        // The zone is set before any screen opens, so the account's timestamps turn into the
        // calendar dates the tests expect.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private MainActivity openProfile(String user, String password) throws Exception {
        signedIn(user, password);
        MainActivity main = tapProfile();
        // A non-empty status text shows the account response has been applied to every field.
        waitFor(() -> ProfileFragment.statusValueText.getText().length() > 0);
        return main;
    }

    /** Opens the main screen with the stored sign-in and taps the profile section. */
    private static MainActivity tapProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        waitFor(() -> menu.findViewHolderForAdapterPosition(3)).itemView.performClick();
        return main;
    }

    @Test
    public void showsTheAccount() throws Exception {
        MainActivity main = openProfile(USER, PASSWORD);

        assertEquals("demo", ProfileFragment.nameText.getText().toString());
        assertEquals("demo1234", ProfileFragment.passwordText.getText().toString());
        assertEquals(main.getString(R.string.status_active), ProfileFragment.statusValueText.getText().toString());
        assertEquals("01/01/2024", ProfileFragment.createdText.getText().toString());
        assertEquals("01/01/2100", ProfileFragment.expDateText.getText().toString());
        assertEquals("2", ProfileFragment.maxConnectionsText.getText().toString());
        assertEquals("0", ProfileFragment.activeConnectionsText.getText().toString());
        LocalDate created = LocalDate.of(2024, 1, 1);
        LocalDate expires = LocalDate.of(2100, 1, 1);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Remaining days run from today to expiry and past days from creation to today, both in
        // whole calendar days.
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, expires)), ProfileFragment.remainText.getText().toString());
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(created, today)), ProfileFragment.lastText.getText().toString());
        long total = ChronoUnit.DAYS.between(created, expires);
        assertEquals(String.valueOf(total), ProfileFragment.totalText.getText().toString());
        // Months are total days divided by 30 with the remainder dropped.
        assertEquals(total / 30 + " months", ProfileFragment.statusText.getText().toString());
    }

    // Whole days across a spring clock change, for an account whose password the API URL carries encoded.
    @Test
    public void daysAcrossAClockChangeAreWhole() throws Exception {
        // In this zone a spring clock change makes one day 23 hours long, yet the total must still
        // match whole calendar days.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The password holds an ampersand, spaces, a hash and a plus, which the request must
        // encode for the account to be found.
        openProfile("guest", "p&ss #1+");
        long total = ChronoUnit.DAYS.between(LocalDate.of(2024, 1, 1), LocalDate.of(2100, 6, 1));
        assertEquals(String.valueOf(total), ProfileFragment.totalText.getText().toString());
    }

    @Test
    public void anExpiredAccountHasNoDaysLeft() throws Exception {
        MainActivity main = openProfile("expired", "expired1234");

        assertEquals(main.getString(R.string.status_expired), ProfileFragment.statusValueText.getText().toString());
        assertEquals("01/01/2023", ProfileFragment.expDateText.getText().toString());
        // An expiry already past gives 0 remaining days, not a negative count.
        assertEquals("0", ProfileFragment.remainText.getText().toString());
    }

    @Test
    public void aRefusedPasswordShowsTheFallbackDates() throws Exception {
        // A refused password leaves both dates on the fallback text instead of a formatted date.
        MainActivity main = openProfile(USER, "changed");

        assertEquals(main.getString(R.string.person_nulldate), ProfileFragment.createdText.getText().toString());
        assertEquals(main.getString(R.string.person_nulldate), ProfileFragment.expDateText.getText().toString());
    }

    @Test
    public void aFailedRequestEndsTheLoading() throws Exception {
        signedInToAFailingServer();
        MainActivity main = tapProfile();
        waitFor(() -> {
            View progress = main.findViewById(R.id.profileProgressBar);
            // Only hiding the progress bar is checked; the waitFor lambda returns false until the
            // bar exists and is gone.
            return progress != null && progress.getVisibility() == View.GONE;
        });
    }

    @Test
    public void remainingTimeReadsTrialUnlimitedWholeMonthsOrDays() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Trial", ProfileFragment.formatRemaining(context, 0, 0, 0));
        assertEquals("Unlimited", ProfileFragment.formatRemaining(context, 40, 0, 40));
        // In these cases the months are the third value divided by 30, remainder dropped (59 gives
        // 1, 60 gives 2); below 30 it reads as days (29); all zeros read Trial, and a zero second
        // value with the others set reads Unlimited.
        assertEquals("1 months", ProfileFragment.formatRemaining(context, 10, 49, 59));
        assertEquals("2 months", ProfileFragment.formatRemaining(context, 10, 50, 60));
        assertEquals("29 days", ProfileFragment.formatRemaining(context, 10, 19, 29));
    }
}
