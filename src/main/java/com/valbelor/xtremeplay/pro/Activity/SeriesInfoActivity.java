/*
 * Shows the details and episodes of one series and lets the user download an episode. onCreate
 * reads the host and credentials from PrefsManager and runs bindViews only when online. bindViews
 * wires the layout, builds an empty episode list and asks PlayerApiClient to load the series.
 * Views and data sit in static fields, so static methods such as populateDetails, createDots and
 * showContent work only after bindViews has stored those views. A season choice or the swap button
 * calls showSeason, which filters the shared episode list into the adapter. Tapping an episode
 * opens a dialog that leads to DownloadHelper.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.EpisodeAdapter;
import app.ui.listeners.EpisodeListener;
import app.network.PlayerApiClient;
import app.network.RequestManager;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Models.Episode;
import com.valbelor.xtremeplay.pro.Models.Season;
import com.valbelor.xtremeplay.pro.Utils.TVRecyclerView;
import com.valbelor.xtremeplay.pro.Utils.DownloadHelper;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("StaticFieldLeak")
public class SeriesInfoActivity extends AppCompatActivity implements EpisodeListener {

    /**
     * Series id taken from the launching intent's "id" extra; it is 0 when the extra is missing.
     */
    public static int seriesId;
    public String seriesName;
    public String iconUrl;
    public static EpisodeAdapter episodeAdapter;
    /**
     * The spinner listener, the swap button and onConfigurationChanged index this list by
     * selectedSeasonIndex; the last two skip their work while it is null.
     */
    public static List<Season> seasons;
    /**
     * Every episode of the series across all seasons. setupEpisodeList starts it as an immutable
     * empty list, and showSeason only reads it, copying or filtering it before any reversal.
     */
    public static List<Episode> episodes;
    public static Button trailerButton;
    public static NetworkImageView backdropImage;
    public static RatingBar ratingBar;
    public static FrameLayout topLayout;
    public static ImageView listSwapButton;
    public static TextView titleView, ratingView, releaseDateView, genreView, directorView,
            castView, plotView;
    public static ViewFlipper coverFlipper;
    public static TextView[] dotViews;
    public static LinearLayout backdropDots;
    public static PlayerApiClient seriesLoader = new PlayerApiClient();
    public static ProgressBar progressBar;
    /**
     * Number of readable backdrop URLs, set by populateDetails; the dot ticker in bindViews draws
     * this many dots.
     */
    public static int backdropCount = 0;
    private static PrefsManager prefs;
    private static ViewGroup seriesInfoLayout;
    /**
     * Whether episodes are listed newest-first; it is persisted under "EpisodeReverseMode" and
     * flipped by the swap button.
     */
    private static boolean reverseMode;
    private static boolean isLandscape;
    private LinearLayout infoLayout;
    private RelativeLayout moreLayout;
    private TVRecyclerView mRecyclerView;
    private Spinner seasonSpinner;
    /**
     * Spinner position of the season on screen, used as an index into seasons when the list is
     * redrawn.
     */
    private int selectedSeasonIndex = 0;
    /**
     * Stays null when onCreate found no network, because only bindViews creates it; onDestroy
     * checks for that.
     */
    private Handler backdropHandler;
    public String host;
    public String username;
    public String password;

    /**
     * Rebuilds every dot on each call, so calling it repeatedly leaves exactly count dots.
     * activeIndex must be below count whenever count is above zero, or the highlight
     * line throws.
     */
    public static void createDots(Context context, int activeIndex, int count) {
        dotViews = new TextView[count];
        backdropDots.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(context);
            // Each dot is a bullet character drawn as text, so its size comes from setTextSize
            // rather than from a drawable.
            dotViews[i].setText(Html.fromHtml("&#8226"));
            if (AppUtils.isTablet(context))
                dotViews[i].setTextSize(36);
            else
                dotViews[i].setTextSize(24);
            dotViews[i].setTextColor(Color.WHITE);
            backdropDots.addView(dotViews[i]);
        }

        // The guard skips highlighting when there are no backdrops. A zero count still clears
        // the old dots.
        if (dotViews.length > 0)
            dotViews[activeIndex].setTextColor(context.getResources().getColor(R.color.colorAccent));

    }

    /**
     * Hides the spinner and fades the info layout to full opacity over 700 ms; the fade is visible
     * only if the layout starts with alpha below 1.
     */
    public static void showContent() {
        progressBar.setVisibility(View.GONE);
        seriesInfoLayout.animate()
                .alpha(1.0f)
                .setDuration(700)
                .setInterpolator(new LinearInterpolator());
    }

    /**
     * Must run after prefs and mRecyclerView are set in onCreate: it reads reverseMode from prefs,
     * and setupEpisodeList uses the recycler view and the iconUrl read here.
     */
    private void bindViews() {
        topLayout = findViewById(R.id.series_top_layout);
        AppUtils.setViewHeightFromWidthDivided(topLayout);

        titleView = findViewById(R.id.name);
        ratingBar = findViewById(R.id.ratingBar);
        ratingView = findViewById(R.id.rating);
        releaseDateView = findViewById(R.id.releasedate);
        genreView = findViewById(R.id.genre);
        directorView = findViewById(R.id.director);
        castView = findViewById(R.id.cast);
        plotView = findViewById(R.id.plot);
        backdropImage = findViewById(R.id.backdrop);
        trailerButton = findViewById(R.id.trailer);
        listSwapButton = findViewById(R.id.list_swap);
        AppUtils.setFocusableForTv(this, listSwapButton);
        seasonSpinner = findViewById(R.id.season_list);
        backdropDots = findViewById(R.id.backdropDots);
        coverFlipper = findViewById(R.id.coverFlipper);
        seriesInfoLayout = findViewById(R.id.series_info_layout);
        infoLayout = findViewById(R.id.infoLayout);
        moreLayout = findViewById(R.id.moreLayout);
        TextView moreButton = findViewById(R.id.moreTextView);
        TextView lessButton = findViewById(R.id.lessTextView);
        moreButton.setOnClickListener(view -> {
            infoLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
        });
        lessButton.setOnClickListener(view -> {
            infoLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
        });

        seriesId = getIntent().getIntExtra("id", 0);
        seriesName = getIntent().getStringExtra("name");
        iconUrl = getIntent().getStringExtra("icon");
        setTitle(seriesName);

        // These are read before setupEpisodeList, because the layout manager orientation depends
        // on isLandscape.
        reverseMode = prefs.getBoolean("EpisodeReverseMode");
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setupEpisodeList();
        seriesLoader.loadSeriesInfo(this, seriesId, seasonSpinner, listSwapButton, episodeAdapter, isLandscape);

        // The listener is attached only after this setSelection call.
        seasonSpinner.setSelection(Integer.MIN_VALUE, false);
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int i, long id) {
                selectedSeasonIndex = i;
                // The spinner position is used directly as an index into seasons, so the spinner
                // entries must be in the same order as that list.
                showSeason(seasons.get(selectedSeasonIndex).id, reverseMode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Posting delays this until after layout, when getHeight returns the measured height; the
        // offset then opens the dropdown below the spinner instead of over it.
        seasonSpinner.post(() -> seasonSpinner.setDropDownVerticalOffset(seasonSpinner.getDropDownVerticalOffset() + seasonSpinner.getHeight()));

        // Flips the order, saves it so the next visit keeps it, and redraws the current season in
        // the new order.
        listSwapButton.setOnClickListener(view -> {
            reverseMode = !reverseMode;
            prefs.putBoolean("EpisodeReverseMode", reverseMode);
            if (seasons != null) showSeason(seasons.get(selectedSeasonIndex).id, reverseMode);
        });

        // Keeps the backdrop dots in step with the flipper
        backdropHandler = new Handler();
        // Every 500 ms the dots are rebuilt from the flipper's current child. The runnable reposts
        // itself, so it keeps running until onDestroy removes it. backdropCount
        // comes from populateDetails; until it is set, createDots gets 0 and shows no dots.
        backdropHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = coverFlipper.getDisplayedChild();
                createDots(SeriesInfoActivity.this, pos, backdropCount);
                backdropHandler.postDelayed(this, 500);
            }
        }, 500);

    }

    /**
     * Builds the stream URL from host, credentials, episode id and container extension; for
     * example, host "H/", user "u", password "p", id 7 and "mkv" give "H/series/u/p/7.mkv". The
     * dialog shows the trimmed title, and confirming passes that trimmed name to saveEpisodeFile.
     */
    private void showDownloadDialog(Episode episode) {

        final String downloadUrl = host + "series/" + username + "/" + password + "/" +
                episode.getId() + "." + episode.getContainer_extension();

        final AlertDialog.Builder dialog = new AlertDialog.Builder(SeriesInfoActivity.this, R.style.DialogStyle);

        dialog.setTitle(seriesName);
        String title = episode.getTitle();
        // Removes everything up to and including the first ". ", for example "3. Pilot" becomes
        // "Pilot". A title without ". " is kept whole.
        String episodeName = title.substring(title.indexOf(". ") < 0 ? 0 : title.indexOf(". ") + 2);
        dialog.setMessage(episodeName + " " + getString(R.string.dialog_download_message));

        dialog.setPositiveButton(getString(R.string.movieinfo_download_button), (dialogInterface, i) -> saveEpisodeFile(episode, downloadUrl, episodeName));

        dialog.setNegativeButton(getString(R.string.dialog_cancel), null);
        dialog.show();

    }

    /**
     * Checks connectivity before starting, and shows a toast instead when offline. Here episodeName
     * is the full episode title, not the trimmed one.
     */
    private void downloadEpisode(Episode episode, String episodeName) {

        final String downloadUrl = host + "series/" + username + "/" + password + "/" +
                episode.getId() + "." + episode.getContainer_extension();

        boolean isNetworkAvailable = AppUtils.isNetworkConnected(SeriesInfoActivity.this);
        if (isNetworkAvailable) {
            // The file name passed here is the full title with no series prefix or extension,
            // unlike the name saveEpisodeFile builds.
            DownloadHelper.download(this, downloadUrl, episodeName);
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

    }

    /**
     * Adds one NetworkImageView per URL to the flipper, which auto-flips every 3000 ms sliding in
     * from the left; the flipper is not cleared first, so a second call appends more slides.
     */
    public static void loadBackdropSlides(Context c, List<String> backdrops) {
        for (String url : backdrops) {
            NetworkImageView backdrop = new NetworkImageView(c);
            backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backdrop.setImageUrl(url, RequestManager.getInstance(c).getImageLoader());
            coverFlipper.addView(backdrop);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.startFlipping();
            coverFlipper.setInAnimation(c, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(c, android.R.anim.slide_out_right);
        }
    }

    /**
     * On Lollipop and later the tint goes through DrawableCompat; older versions use an SRC_IN
     * colour filter, which paints every visible pixel in the colour and keeps its alpha.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Lays episodes out horizontally in landscape and vertically otherwise. The adapter starts
     * with an empty list until showSeason supplies a season's episodes.
     */
    private void setupEpisodeList() {
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = isLandscape ?
                new LinearLayoutManager(SeriesInfoActivity.this, RecyclerView.HORIZONTAL, false) :
                new LinearLayoutManager(SeriesInfoActivity.this);
        mRecyclerView.setLayoutManager(layoutManager);
        episodes = Collections.emptyList();
        episodeAdapter = new EpisodeAdapter(this, episodes, SeriesInfoActivity.this, iconUrl);
        mRecyclerView.setAdapter(episodeAdapter);
    }

    /**
     * Fills every detail view from the loaded series data. The backdrop branch goes by the raw
     * array length: two or more entries start the slideshow with dots, one entry is shown in the
     * single image view, and a null or empty array shows the placeholder.
     */
    @SuppressLint("SetTextI18n")
    public static void populateDetails(
            final Context c,
            String name,
            JSONArray backdrops,
            String rating,
            String releaseInfo,
            String genre,
            String director,
            String cast,
            String plot,
            final String youtubeTrailer
    ) {

        // Entries that fail to read as strings are skipped. backdropCount therefore counts only
        // the readable ones, which can be fewer than backdrops.length().
        List<String> backdropUrls = new ArrayList<>();

        if (backdrops != null) {
            for (int i = 0; i < backdrops.length(); i++) {
                try {
                    backdropUrls.add(backdrops.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        backdropCount = backdropUrls.size();

        if (backdrops != null && backdrops.length() != 0) {
            if (backdrops.length() >= 2) {
                backdropDots.setVisibility(View.VISIBLE);
                backdropImage.setVisibility(View.GONE);
                loadBackdropSlides(c, backdropUrls);
            } else {
                backdropDots.setVisibility(View.GONE);
                backdropImage.setVisibility(View.VISIBLE);
                try {
                    backdropImage.setImageUrl(backdrops.getString(0), RequestManager.getInstance(c).getImageLoader());
                } catch (JSONException ignored) {
                }
            }
        } else {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        }
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);

        if (rating != null && rating.length() > 0) {
            float stars;
            try {
                // Halves a ten-point score for the five-star bar, for example "8.4" gives 4.2
                // stars; text that is not a number gives 0, and a null or empty rating leaves the
                // bar as it was.
                stars = Float.parseFloat(rating) / 2;
            } catch (Exception e) {
                stars = 0;
            }
            ratingBar.setRating(stars);
        }
        Drawable progress = ratingBar.getProgressDrawable();
        // The cast needs the rating bar's progress drawable to be a LayerDrawable, or it throws
        // ClassCastException.
        tintDrawable((LayerDrawable) progress, c.getResources().getColor(R.color.colorGridItem));

        String unknown = c.getString(R.string.unknow_error);
        titleView.setText(name);
        ratingView.setText(AppUtils.valueOrDefault(rating, "0.0"));
        releaseDateView.setText(AppUtils.valueOrDefault(releaseInfo, "01/01/2023"));
        genreView.setText(AppUtils.valueOrDefault(genre, ""));
        directorView.setText(c.getString(R.string.movieinfo_director) + ": " + AppUtils.valueOrDefault(director, unknown));
        castView.setText(c.getString(R.string.movieinfo_cast) + ": " + AppUtils.valueOrDefault(cast, unknown));
        plotView.setText(AppUtils.valueOrDefault(plot, unknown));
        // A trailer value shorter than two characters hides the button. youtubeTrailer must not be
        // null, because length() is called on it directly.
        if (youtubeTrailer.length() < 2) {
            trailerButton.setTextColor(c.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setVisibility(View.GONE);
        } else {
            trailerButton.setVisibility(View.VISIBLE);
            trailerButton.setOnClickListener(view -> MovieInfoActivity.openTrailer(c, youtubeTrailer));
        }
    }

    /**
     * Saves to a file named "<series> - <episode>.<extension>", for example "Show - Pilot.mkv".
     * From Android M on, a missing storage permission only triggers the request with code 200 and
     * nothing is downloaded, so the user has to start the download again.
     */
    private void saveEpisodeFile(Episode episode, String downloadUrl, String episodeName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PastActivity.hasStoragePermissions(this)) {

                DownloadHelper.download(this, downloadUrl, seriesName + " - " + episodeName + "." + episode.getContainer_extension());
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }

        } else {
            DownloadHelper.download(this, downloadUrl, seriesName + " - " + episodeName + "." + episode.getContainer_extension());
        }
    }

    /**
     * A seasonId of 0 shows every episode; any other id keeps only episodes whose season field
     * equals it. For example, with episodes in seasons 1, 1 and 2, id 2 leaves one episode. The
     * layout manager is rebuilt on each call, so the orientation follows the current
     * configuration.
     */
    public void showSeason(int seasonId, boolean reverseMode) {

        List<Episode> seasonEpisodes = new ArrayList<>();

        if (seasonId != 0) {
            for (int i = 0; i < episodes.size(); i++) {
                if (episodes.get(i).season == seasonId){
                    seasonEpisodes.add(episodes.get(i));
                }
            }
        } else {
            // A copy, so the reverse below leaves the shared list in its order.
            seasonEpisodes = new ArrayList<>(episodes);
        }

        if (reverseMode)
            Collections.reverse(seasonEpisodes);

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = isLandscape ? new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) : new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        episodeAdapter.setEpisodes(seasonEpisodes, isLandscape);
        mRecyclerView.setAdapter(episodeAdapter);

        // On tablets focus moves to the list so D-pad navigation lands on the episodes.
        if (AppUtils.isTablet(this))
            mRecyclerView.requestFocus();
    }

    /**
     * Item 0 of episode_select_arraylist downloads at once under the full title, and item 1 first
     * asks for confirmation. Other positions do nothing, so the array order must match these two
     * indexes.
     */
    @Override
    public void onEpisodeSelected(Episode episode) {

        String episodeTitle = episode.getTitle();

        AlertDialog.Builder builder = new AlertDialog.Builder(SeriesInfoActivity.this, R.style.DialogStyle);
        builder.setTitle(episodeTitle);
        builder.setItems(R.array.episode_select_arraylist, (dialog, which) -> {

            if (which == 0)
                downloadEpisode(episode, episodeTitle);

            if (which == 1)
                showDownloadDialog(episode);

        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate() makes a new activity. The showSeason call after it still acts on this
        // instance's views, once the seasons have loaded.
        recreate();
        if (seasons != null) showSeason(seasons.get(selectedSeasonIndex).id, reverseMode);
    }

    /**
     * Reads prefs before bindViews, which depends on it. Offline, only a toast is shown: no views
     * are bound, nothing loads and the dot ticker never starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);

        prefs = PrefsManager.getInstance(this);
        host = prefs.getString("Host");
        username = prefs.getString("Username");
        password = prefs.getString("Password");

        progressBar = findViewById(R.id.seriesInfoProgressBar);
        mRecyclerView = findViewById(R.id.episode_recycler_view);
        mRecyclerView.setOrientation(mRecyclerView.defaultOrientation);

        if (AppUtils.isNetworkConnected(SeriesInfoActivity.this)) {
            bindViews();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

    }

    @Override
    protected void onDestroy() {
        // The dot ticker reposts itself, so it ends here with the screen; offline it never started.
        if (backdropHandler != null) backdropHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
