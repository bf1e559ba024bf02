/*
 * Shows one movie's detail screen. The launching intent supplies the id, title, format and cover
 * URL, and the stored host and credentials turn them into a playback link that the play and
 * download buttons use. loadMovieInfo assigns every view to a static field and then asks
 * PlayerApiClient to fetch the details. The static methods (bindMovieInfo, applyPaletteColors,
 * showContent, createDots) work only through those static fields, so they rely on loadMovieInfo
 * having run first. A self-reposting handler redraws the backdrop dots every half second from the
 * flipper's current child and slideCount, and onDestroy stops it.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import support.tv.TvFocusHelper;

import app.network.PlayerApiClient;
import app.network.RequestManager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.DownloadHelper;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Views live in static fields so the static binders can reach them without an instance; each new
 * screen's loadMovieInfo overwrites them.
 */
@SuppressLint("StaticFieldLeak")
public class MovieInfoActivity extends AppCompatActivity {

    public static FrameLayout backdropLayout;
    public static AppBarLayout appBar;
    public static NetworkImageView backdropImage, coverImage;
    public static ViewFlipper coverFlipper;
    /**
     * Rebuilt from scratch by createDots on every ticker pass.
     */
    public static TextView[] dotViews;
    public static LinearLayout dotsLayout;
    public static Button playButton, downloadButton, trailerButton;

    public static ProgressBar progressBar;
    /**
     * showContent fades this layout to full opacity once the details are ready.
     */
    private static ViewGroup infoLayout;
    public static TextView titleText, ratingText, releaseDateText, genreText, durationText, directorText, castText, plotText;
    public static RatingBar ratingBar;
    public static View featuredLine, summaryLine;
    /**
     * Colour of the active dot. It stays red until applyPaletteColors sets it from the cover's
     * vibrant swatch or from the grid item colour.
     */
    public static int accentColor = Color.RED;

    /**
     * coverUrl comes from the "icon" extra and is read later by bindMovieInfo and
     * applyPaletteColors; containerFormat and movieTitle also name the downloaded file.
     */
    public static String coverUrl, containerFormat, movieTitle;
    /**
     * Number of backdrop URLs parsed in bindMovieInfo; while it is 0 the ticker draws an empty dot
     * row.
     */
    public static int slideCount = 0;

    PrefsManager preferences;
    private Handler handler;

    /**
     * Clears the dot row and adds count bullet TextViews, 36 sp on tablets and 24 sp otherwise,
     * all white except the one at activePosition, which gets accentColor. For example, count 3 and
     * position 1 gives white, accent, white. activePosition must be below count whenever count is
     * positive.
     */
    public static void createDots(Context context, int activePosition, int count) {

        dotViews = new TextView[count];
        dotsLayout.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(context);
            dotViews[i].setText(Html.fromHtml("&#8226"));
            if (AppUtils.isTablet(context)) {
                dotViews[i].setTextSize(36);
            } else {
                dotViews[i].setTextSize(24);
            }
            dotViews[i].setTextColor(Color.WHITE);
            dotsLayout.addView(dotViews[i]);
        }

        // With count 0 there is no dot to highlight, so the row just stays empty.
        if (dotViews.length > 0) {
            dotViews[activePosition].setTextColor(accentColor);
        }
    }

    /**
     * Hides the spinner and fades the info layout in linearly over 700 ms; a ViewPropertyAnimator
     * starts on its own, so no start() call is needed.
     */
    public static void showContent() {
        progressBar.setVisibility(View.GONE);
        infoLayout.animate()
                .alpha(1.0f)
                .setDuration(700L)
                .setInterpolator(new LinearInterpolator())
                ;
    }

    private void loadMovieInfo() {
        // A missing "id" extra falls back to 0.
        final int streamId = getIntent().getIntExtra("id", 0);
        movieTitle = getIntent().getStringExtra("title");
        containerFormat = getIntent().getStringExtra("format");
        coverUrl = getIntent().getStringExtra("icon");
        // For example, id 42 with format "mkv" gives "42.mkv".
        final String fileName = streamId + "." + containerFormat;

        setTitle(movieTitle);

        preferences = PrefsManager.getInstance(this);
        String link = preferences.getString("Host");
        String username = preferences.getString("Username");
        String password = preferences.getString("Password");
        // No slash is inserted after the host, so the stored host must end with one; this gives
        // host + "movie/user/pass/42.mkv".
        String vodLink = link + "movie/" + username + "/" + password + "/" + fileName;

        // Only the header for the current orientation is resized; the null checks allow a layout
        // that lacks that view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backdropLayout = findViewById(R.id.backdrop_layout);
            if (backdropLayout != null) {
                AppUtils.setViewHeightFromWidthDivided(backdropLayout);
            }
        } else {
            appBar = findViewById(R.id.app_bar);
            if (appBar != null) {
                AppUtils.setViewHeightFromWidthDivided(appBar);
            }
        }

        infoLayout = findViewById(R.id.movies_info_layout);

        titleText = findViewById(R.id.name);
        ratingBar = findViewById(R.id.ratingBar);
        ratingText = findViewById(R.id.rating);
        releaseDateText = findViewById(R.id.releasedate);
        genreText = findViewById(R.id.genre);
        durationText = findViewById(R.id.duration);
        directorText = findViewById(R.id.director);
        castText = findViewById(R.id.cast);
        plotText = findViewById(R.id.plot);

        featuredLine = findViewById(R.id.row_line_featured);
        summaryLine = findViewById(R.id.row_line_summary);

        dotsLayout = findViewById(R.id.backdropDots);
        coverFlipper = findViewById(R.id.coverFlipper);
        backdropImage = findViewById(R.id.backdrop);
        coverImage = findViewById(R.id.coverMovie);

        trailerButton = findViewById(R.id.trailer);

        titleText.setText(movieTitle);

        playButton = findViewById(R.id.play);
        // Connectivity is checked again on each click, not only when the screen opens.
        playButton.setOnClickListener((View v) -> {
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                AppUtils.openVideoPlayer(MovieInfoActivity.this, movieTitle, vodLink);
            } else {
                AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });

        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener((View v) -> {
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                showDownloadDialog(vodLink);
            } else {
                AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });

        // Starts fetching the details; nothing here waits for the result.
        PlayerApiClient apiHelper = new PlayerApiClient();
        apiHelper.loadMovieInfo(getApplicationContext(), streamId);

        // Redraws the backdrop dots every 500 ms to follow the flipper
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The dots follow whichever slide the flipper is currently showing.
                int position = coverFlipper.getDisplayedChild();
                createDots(MovieInfoActivity.this, position, slideCount);

                // Reposting keeps the ticker alive until onDestroy removes its callbacks.
                handler.postDelayed(this, 500);
            }
        }, 500);

    }

    /**
     * Asks the user to confirm with the movie title in the message; OK starts the download and
     * Cancel only closes the dialog.
     */
    private void showDownloadDialog(final String vodLink) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        dialog.setMessage(this.movieTitle + " " + this.getString(R.string.dialog_download_message));
        dialog.setPositiveButton(getString(R.string.movieinfo_download_button), (d, i) -> {
            startDownload(vodLink);
        });
        dialog.setNegativeButton(this.getString(R.string.dialog_cancel), (d, i) -> {

        });
        dialog.show();
    }

    /**
     * On Lollipop and later, applies an SRC_IN colour filter to the existing background. Older
     * versions tint a DrawableCompat wrapper and put the unwrapped drawable back. The text colour
     * is set in both cases.
     */
    public static void tintButton(Button button, int backgroundColor, int textColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(wrappedDrawable, backgroundColor);
            button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
        }

        button.setTextColor(textColor);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating loads the layout for the new orientation and runs onCreate again, which
        // fetches the details again when online.
        recreate();
    }

    /**
     * Generates a Palette from the cover bitmap asynchronously and, when there is a vibrant
     * swatch, uses its colour for the rating text, divider lines, stars, the next dot highlight
     * and, in portrait only, the play button. Without a swatch only accentColor changes, to the
     * grid item colour. A null bitmap leaves every colour as it was.
     */
    public static void applyPaletteColors(final Context context) {

        Bitmap bitmap = AppUtils.fetchBitmap(coverUrl);

        if (bitmap != null) {

            Palette.from(bitmap).generate(palette -> {

                Palette.Swatch swatch = palette.getVibrantSwatch();

                Resources resource = context.getResources();

                if (swatch != null) {

                    if (resource.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        tintButton(playButton, swatch.getRgb(), swatch.getTitleTextColor());
                    }

                    accentColor = swatch.getRgb();

                    ratingText.setTextColor(swatch.getRgb());

                    // Both divider lines must exist in the current layout before either is tinted.
                    if (featuredLine != null & summaryLine != null) {
                        featuredLine.setBackgroundColor(swatch.getRgb());
                        summaryLine.setBackgroundColor(swatch.getRgb());
                    }

                    // The rating bar's progress drawable is a layer of star images, so tinting it
                    // recolours the stars.
                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    tintDrawable(stars, swatch.getRgb());

                } else {
                    accentColor = resource.getColor(R.color.colorGridItem);
                }
            });
        }

    }

    /**
     * Adds one NetworkImageView per URL, loaded through the shared image loader. The flipper
     * switches every 3 seconds with slide animations. An empty list adds nothing and never starts
     * flipping.
     */
    public static void addBackdropSlides(final Context context, List<String> images) {

        for (int i = 0; i < images.size(); i++) {

            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrl(images.get(i), RequestManager.getInstance(context).getImageLoader());
            coverFlipper.addView(imageView);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.setInAnimation(context, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context, android.R.anim.slide_out_right);
            coverFlipper.startFlipping();
        }
    }

    /**
     * Fills every detail view from the fetched data. It needs loadMovieInfo to have assigned the
     * static views and a non-null coverUrl and trailerCode. Backdrop entries that cannot be read
     * as strings are skipped. The backdrop mode depends on the JSON length: none gives the
     * placeholder image, one gives a single static image, and two or more give the flipper with
     * dots.
     */
    @SuppressLint("SetTextI18n")
    public static void bindMovieInfo(final Context context,
                                     final JSONArray backdropJson, String rating, String releaseDate, String genre, String duration,
                                     String director, String cast, String plot, String trailerCode) {

        List<String> images = new ArrayList<>();

        if (backdropJson != null) {
            for (int i = 0; i < backdropJson.length(); i++) {
                try {
                    images.add(backdropJson.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The ticker picks up this count on its next pass, which makes the dots appear.
        slideCount = images.size();

        // The mode follows the raw JSON length, not the count parsed: with 3 entries the flipper
        // and dots are shown.
        if (backdropJson == null || backdropJson.length() == 0) {

            dotsLayout.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);

        } else if (backdropJson.length() >= 2) {

            dotsLayout.setVisibility(View.VISIBLE);
            backdropImage.setVisibility(View.GONE);
            addBackdropSlides(context, images);

        } else {

            dotsLayout.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);

            try {
                backdropImage.setImageUrl(backdropJson.getString(0),
                        RequestManager.getInstance(context).getImageLoader());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        coverImage.setDefaultImageResId(R.drawable.bg_cover_empty);
        // Palette colours are only computed when there is a cover URL to fetch.
        if (!coverUrl.isEmpty()) {

            coverImage.setImageUrl(coverUrl, RequestManager.getInstance(context).getImageLoader());
            applyPaletteColors(context);

        } else {

            coverImage.setDefaultImageResId(R.drawable.bg_cover_not);
        }
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);
        coverImage.setErrorImageResId(R.drawable.bg_cover_not);

        if (rating != null && rating.length() > 0) {

            // The rating comes on a 10-point scale, the bar shows 5 stars
            float ratingValue = 0.0f;
            try {
                // For example, "7.4" gives 3.7 stars; text that cannot be parsed leaves the bar at
                // 0.
                ratingValue = Float.parseFloat(rating) / 2;
            } catch (Exception e) {

            }
            ratingBar.setRating(ratingValue);
        }

        // Fallback text for director, cast and plot.
        final String unknownText = context.getString(R.string.unknow_error);

        ratingText.setText(AppUtils.valueOrDefault(rating, "0"));
        releaseDateText.setText(AppUtils.valueOrDefault(releaseDate, "01/01/2023"));
        durationText.setText(AppUtils.valueOrDefault(duration, "00:00:00"));
        genreText.setText(AppUtils.valueOrDefault(genre, ""));
        // In landscape, director and cast get their label and ": " in front of the value.
        directorText.setText((AppUtils.isLandscape(context) ? context.getString(R.string.movieinfo_director) + ": " : "")
                + AppUtils.valueOrDefault(director, unknownText));
        castText.setText((AppUtils.isLandscape(context) ? context.getString(R.string.movieinfo_cast) + ": " : "")
                + AppUtils.valueOrDefault(cast, unknownText));
        plotText.setText(AppUtils.valueOrDefault(plot, unknownText));

        // Codes shorter than 2 characters count as no trailer and hide the button.
        if (trailerCode.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setVisibility(View.GONE);
        } else {
            trailerButton.setVisibility(View.VISIBLE);
            trailerButton.setOnClickListener(view -> openTrailer(context, trailerCode));
        }
    }

    /**
     * Uses DrawableCompat tinting on Lollipop and later and an SRC_IN colour filter below that.
     */
    public static void tintDrawable(Drawable drawable, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * On Marshmallow and later, missing storage permissions are requested (request code 200) and
     * nothing is downloaded in this call. Otherwise the file is saved as title + "." + format, for
     * example "Title.mkv".
     */
    private void startDownload(final String vodLink) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!PastActivity.hasStoragePermissions(this)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            } else {
                DownloadHelper.download(MovieInfoActivity.this, vodLink, movieTitle + "." + containerFormat);
            }

        } else {

            DownloadHelper.download(MovieInfoActivity.this, vodLink, movieTitle + "." + containerFormat);

        }

    }

    /**
     * Opens the trailer's YouTube watch page with ACTION_VIEW. NEW_TASK is needed because the
     * context passed in may not be an activity.
     */
    public static void openTrailer(final Context context, String trailerCode) {

        String url = "https://www.youtube.com/watch?v=" + trailerCode;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);

        TvFocusHelper.setFocusForTv(this);

        // Assigned before loadMovieInfo so that showContent can hide it later.
        progressBar = findViewById(R.id.movieInfoProgressBar);

        // When offline the screen only shows a toast: no views are bound and the dot ticker never
        // starts.
        if(AppUtils.isNetworkConnected(this))
        {
            loadMovieInfo();
        }
        else
        {
            AppUtils.showToast(this,this.getString(R.string.network_error));
        }
    }

    @Override
    protected void onDestroy() {
        // The dot ticker reposts itself, so it ends here with the screen; offline it never started.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
