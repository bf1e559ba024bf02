/*
 * Shows the account profile. onCreateView inflates the layout and binds every view into static
 * fields. When a network is available it asks PlayerApiClient to load account info; otherwise it
 * shows a toast. The static showProfile and hideLoading then write into those fields, so they work
 * only after a view has been created, and they update the views of the most recently created
 * instance. formatRemaining and statusLabel turn the day counts and status string into localized
 * labels.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.network.PlayerApiClient;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

@SuppressLint("StaticFieldLeak")
public class ProfileFragment extends Fragment {

    /**
     * These are static so the static methods can reach the views without an instance; each newly
     * created view replaces these references.
     */
    private static LinearLayout topBarLayout;
    public static ProgressBar progressBar;

    public static TextView nameText;
    public static TextView passwordText;
    public static TextView statusValueText;
    public static TextView createdText;
    public static TextView expDateText;
    public static TextView maxConnectionsText;
    public static TextView activeConnectionsText;
    public static TextView ipAddressText;
    public static TextView lastText;
    public static TextView remainText;
    public static TextView totalText;
    public static TextView statusText;

    public ProfileFragment() {}

    /**
     * Brings the top bar back to full opacity and hides the progress bar; a NullPointerException
     * follows if this runs before bindViews.
     */
    public static void hideLoading() {
        topBarLayout.setAlpha(1.0F);
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews(View rootView) {
        topBarLayout = rootView.findViewById(R.id.topBar_layout);
        progressBar = rootView.findViewById(R.id.profileProgressBar);
        statusText = rootView.findViewById(R.id.statusTextView);
        nameText = rootView.findViewById(R.id.name);
        passwordText = rootView.findViewById(R.id.password);
        statusValueText = rootView.findViewById(R.id.status);
        createdText = rootView.findViewById(R.id.created);
        expDateText = rootView.findViewById(R.id.expdate);
        maxConnectionsText = rootView.findViewById(R.id.max_connections);
        activeConnectionsText = rootView.findViewById(R.id.active_cons);
        ipAddressText = rootView.findViewById(R.id.ip_address);
        lastText = rootView.findViewById(R.id.lastText);
        remainText = rootView.findViewById(R.id.remainText);
        totalText = rootView.findViewById(R.id.totalText);

        // Runs last because it needs topBarLayout, which is bound above.
        updateOrientation();
    }

    @NonNull
    public static ProfileFragment newInstance(int position, int type) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    public static void showProfile(Context context, String name, String password, String status,
                                   String createdAt, String expireAt, String maxConnections,
                                   String activeConnections) {

        String normalizedCreatedAt = AppUtils.normalizeDate(createdAt, "00/00/0000");
        String normalizedExpireAt = AppUtils.normalizeDate(expireAt, "00/00/0000");

        // Equal dates mean no measurable span; the three day counts read zero, and statusText
        // keeps its previous value.
        if (normalizedExpireAt.equals(normalizedCreatedAt)) {
            String zeroDaysText = "0 " + context.getString(R.string.subscription_day);
            lastText.setText(zeroDaysText);
            remainText.setText(zeroDaysText);
            totalText.setText(zeroDaysText);
        } else {
            // Days used is the total span minus daysFromNow; for example, a total of 30 and
            // daysFromNow of 10 show 20, 10 and 30.
            int daysUsed = AppUtils.daysBetween(normalizedExpireAt, normalizedCreatedAt) - AppUtils.daysBetween(normalizedExpireAt, "");
            int daysFromNow = AppUtils.daysBetween(normalizedExpireAt, "");
            int totalSubscriptionDays = AppUtils.daysBetween(normalizedExpireAt, normalizedCreatedAt);

            lastText.setText(String.valueOf(daysUsed));
            remainText.setText(String.valueOf(daysFromNow));
            totalText.setText(String.valueOf(totalSubscriptionDays));
            statusText.setText(formatRemaining(context, daysUsed, daysFromNow, totalSubscriptionDays));
        }

        nameText.setText(name);
        passwordText.setText(password);
        statusValueText.setText(statusLabel(context, status));
        // These use the localized null-date text as fallback instead of the placeholder used for
        // the day arithmetic above.
        createdText.setText(AppUtils.normalizeDate(createdAt, context.getString(R.string.person_nulldate)));
        expDateText.setText(AppUtils.normalizeDate(expireAt, context.getString(R.string.person_nulldate)));

        maxConnectionsText.setText(maxConnections);
        activeConnectionsText.setText(activeConnections);
        // Shows the device's local IP address from AppUtils, not a value from the account data.
        ipAddressText.setText(AppUtils.getLocalIpAddress(true));
    }

    public static String formatRemaining(Context context, int usedDays, int daysFromNow, int totalDays) {
        // A zero span gives the test label before any other check.
        if (totalDays == 0) {
            return context.getString(R.string.status_count_test);
        }

        // Unlimited means the days used equal the total and zero days remain until expiry.
        boolean isUnlimited = usedDays == totalDays && daysFromNow == 0;
        if (isUnlimited) {
            return context.getString(R.string.status_count_unlimit);
        }

        // Integer division rounds down to whole months: 45 days give 1 month and 65 give 2. Totals
        // under 30, including negative ones, show in days.
        if (totalDays >= 30) {
            int months = totalDays / 30;
            return months + " " + context.getString(R.string.status_count_month);
        }

        return totalDays + " " + context.getString(R.string.status_count_day);
    }

    private static String statusLabel(Context context, String status) {
        // Only the exact, case-sensitive string Active gives the active label; any other value
        // gives expired, and a null status throws NullPointerException.
        return status.equals("Active")
                ? context.getString(R.string.status_active)
                : context.getString(R.string.status_expired);
    }

    /**
     * Needs topBarLayout to be bound first.
     */
    public void updateOrientation() {
        // Landscape lays the top bar out horizontally, portrait vertically
        int orientation = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        topBarLayout.setOrientation(orientation);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the top bar orientation after a rotation when the fragment handles the change
        // itself.
        updateOrientation();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews(view);

        // Account info is requested only when connected; otherwise only a toast is shown and the
        // profile views are not filled.
        if (AppUtils.isNetworkConnected(getContext())) {
            new PlayerApiClient().loadAccountInfo(getContext());
        } else {
            AppUtils.showToast(getContext(), getString(R.string.network_error));
        }

        return view;
    }
}
