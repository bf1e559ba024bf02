/*
 * Shows a list of Movie items in a RecyclerView, either as a grid of covers or as rows with added
 * date and rating, taking the layout and sort order from PrefsManager keys picked by contentType
 * (0 picks the movie keys, any other value the series keys). setMovies and filter replace the
 * shown list, sort it with one of the comparators at the bottom, write a count into the static
 * MovieListFragment.counterView and refresh the whole list. Binding loads the cover through Glide,
 * wires focus handlers that update the same counter and highlight the item, and forwards clicks to
 * the MovieListener with the movie and its logo and name views.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.MovieListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valbelor.xtremeplay.pro.Models.Movie;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.listeners.MovieListener;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    /**
     * movies is the list currently shown and may be null until setMovies runs, which getItemCount
     * allows for; allMovies is the unfiltered source that filter searches.
     */
    private List<Movie> movies;

    private List<Movie> allMovies = new ArrayList<>();
    private final MovieListener clickListener;
    private final int contentType ;
    private final Context context;
    private int layoutMode;
    /**
     * Position of the last bound item, starting at -1 so the first bind counts as moving forward;
     * it picks the direction of the entry animation.
     */
    private int lastPosition = -1;
    private final PrefsManager settings;

    public MovieAdapter(List<Movie> movies, Context context, MovieListener clickListener, int contentType) {
        this.movies = movies;
        this.context = context;
        this.clickListener = clickListener;
        this.contentType = contentType;
        settings = PrefsManager.getInstance(context);
    }

    // 1/2: name asc/desc, 3/4: added desc/asc, 5/6: rating desc/asc
    private void sortItems() {
        // Sorting happens in place, so after setMovies the list passed in, shared by movies and
        // allMovies, is reordered too. A mode outside 1 to 6 leaves the order unchanged.
        final int sortMode = settings.getInt(contentType == 0 ? "MovieSortMode" : "SeriesSortMode");
        if (sortMode == 1) {
            Collections.sort(movies, new NameComparator());
            return;
        }
        if (sortMode == 2) {
            Collections.sort(movies, new NameComparator());
            // Descending name order is the ascending sort reversed rather than a separate
            // comparator.
            Collections.reverse(movies);
        } else if (sortMode == 3) {
            Collections.sort(movies, new AddedDescComparator());
        } else if (sortMode == 4) {
            Collections.sort(movies, new AddedAscComparator());
        } else if (sortMode == 5) {
            Collections.sort(movies, new RatingComparator());
        } else if (sortMode == 6) {
            Collections.sort(movies, new RatingComparator());
            Collections.reverse(movies);
        }
    }

    @SuppressLint({"RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(MovieViewHolder viewHolder, int position) {

        // Each holder is bound in the mode it was created under, its view type.
        layoutMode = viewHolder.getItemViewType();
        if (layoutMode == 0) {
            AppUtils.setFocusableForTv(this.context, viewHolder.itemView);
            // Glide caches on disk with DiskCacheStrategy.ALL; bg_cover_empty shows while loading
            // and bg_cover_not if the load fails.
            Glide.with(this.context).load(movies.get(position).getStream_icon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_cover_empty)
                    .error(R.drawable.bg_cover_not)
                    .into(viewHolder.gridLogo);
            viewHolder.gridName.setText(movies.get(position).getName());

            viewHolder.gridRating.setText(AppUtils.valueOrDefault(movies.get(position).getRating(), "0"));
            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {

                // When focused, the shared counter shows this item's 1-based place, so the third
                // of 40 items gives "3/40"; on losing focus it falls back to the bare total "40".
                MovieListFragment.counterView.setText(hasFocus ? (position + 1) + "/" + movies.size() : String.valueOf(movies.size()));
                viewHolder.selectIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.layout.getLayoutParams();
                // Focus insets the frame by 6 pixels on every side; losing focus resets the
                // margins to 0.
                int margin = hasFocus ? 6 : 0;
                params.setMargins(margin, margin, margin, margin);
                viewHolder.layout.setLayoutParams(params);
            });

        } else if (layoutMode == 1) {
            AppUtils.setFocusableForTv(this.context, viewHolder.linearCard);
            Glide.with(this.context).load(movies.get(position).getStream_icon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_cover_empty)
                    .error(R.drawable.bg_cover_not)
                    .into(viewHolder.linearLogo);
            viewHolder.linearName.setText(movies.get(position).getName());
            viewHolder.linearAdded.setText(AppUtils.formatUnixDate(movies.get(position).getAdded(), "00/00/0000"));

            String ratingString = movies.get(position).getRating();
            if (ratingString != null && ratingString.length() > 0) {
                float rating = 0;
                try {
                    // The rating text is halved for the bar, so "8" gives 4 and "7.5" gives 3.75;
                    // text that fails to parse leaves the bar at 0, the same as a null or empty
                    // rating.
                    rating = Float.parseFloat(ratingString) / 2;
                } catch (Exception ignored) {
                }
                viewHolder.ratingBar.setRating(rating);
            } else viewHolder.ratingBar.setRating(0);

            viewHolder.linearCard.setOnFocusChangeListener((v, hasFocus) -> {

                MovieListFragment.counterView.setText(hasFocus ? (position + 1) + "/" + movies.size() : String.valueOf(movies.size()));
                viewHolder.selectIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                // While focused the card drops its compat padding and its inner layout takes the
                // selected colour; both return on blur.
                viewHolder.linearCard.setUseCompatPadding(!hasFocus);
                viewHolder.linearLayout.setBackgroundColor(context.getResources().getColor(hasFocus ? R.color.colorPrimarySelect : R.color.colorPrimary));
            });
            viewHolder.linearCard.setOnClickListener(v -> {
                clickListener.onMovieSelected(movies.get(position),
                        layoutMode == 0 ? viewHolder.gridLogo : viewHolder.linearLogo,
                        layoutMode == 0 ? viewHolder.gridName : viewHolder.linearName);
            });

        }
        // A click on the whole item goes to the listener in every mode; the logo and name views
        // handed over are picked by reading the layoutMode field when the click happens.
        viewHolder.itemView.setOnClickListener(v -> {
            clickListener.onMovieSelected(movies.get(position),
                    layoutMode == 0 ? viewHolder.gridLogo : viewHolder.linearLogo,
                    layoutMode == 0 ? viewHolder.gridName : viewHolder.linearName);
        });
        // show the "new" flag for items added today
        String date = TimeZoneUtils.formatUnixTimestamp(Long.toString(System.currentTimeMillis() / 1000L));
        // The current time is cut to whole seconds and run through the same formatter as the
        // movie's added value; the flag shows only when both formatted strings match, ignoring
        // case.
        String addedDate = TimeZoneUtils.formatUnixTimestamp(movies.get(position).getAdded());
        if (date.equalsIgnoreCase(addedDate)) { viewHolder.newFlag.setVisibility(View.VISIBLE); }
        else { viewHolder.newFlag.setVisibility(View.GONE); }

        // Binding a higher position than the last bound one uses up_from_bottom, otherwise
        // bottom_from_up; binding 5 after 4 picks up_from_bottom, binding 3 after 4 picks
        // bottom_from_up.
        Animation animation = AnimationUtils.loadAnimation(this.context, position > lastPosition ? R.anim.up_from_bottom : R.anim.bottom_from_up);
        viewHolder.itemView.startAnimation(animation);
        lastPosition = position;

    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type is the layout mode, so a preference change gets holders of its own.
        layoutMode = viewType;
        // Mode 0 inflates the grid layout and sizes it with setViewHeightFromWidth; any other
        // value gets the linear layout.
        View view = LayoutInflater.from(this.context).inflate(layoutMode == 0 ? R.layout.movie_gridlayout : R.layout.movie_linearlayout, viewGroup, false);
        if (layoutMode == 0) AppUtils.setViewHeightFromWidth(view);
        return new MovieViewHolder(view);
    }

    /**
     * Matching is a case-insensitive substring test on the name; an empty filter keeps every
     * movie. allMovies stays empty until setMovies is called.
     */
    public void filter(String filterName) {
        // A new list is built so allMovies keeps every movie; matches are taken in allMovies order
        // and then sorted again by the current mode.
        this.movies = new ArrayList<>();
        for (Movie movie : allMovies) {
            if (movie.getName().toLowerCase().contains(filterName.toLowerCase())) this.movies.add(movie);
        }

        sortItems();

        // The counter shows the match count followed by the movie label (contentType 0) or the
        // series label, so 12 matches give "12 " plus that label.
        MovieListFragment.counterView.setText(this.movies.size() + " " + this.context.getString(contentType == 0 ? R.string.nav_vod : R.string.nav_series));
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    public void setMovies(List<Movie> movies) {
        this.movies = movies;
        // Both fields point at the same list object, so the sort below reorders both and the
        // caller's list.
        this.allMovies = movies;
        sortItems();
        MovieListFragment.counterView.setText(movies.size() + " " + context.getString(contentType == 0 ? R.string.nav_vod : R.string.nav_series));
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same value, so all holders share one mode until the
        // preference changes and the list is refreshed.
        return settings.getInt(contentType == 0 ? "MovieLayoutMode" : "SeriesLayoutMode");
    }

    @Override
    public int getItemCount() {
        return movies == null ? 0 : movies.size();
    }

    /**
     * Holds the views of both layouts; findViewById returns null for ids missing from the inflated
     * layout, so the fields that belong only to the other mode stay null.
     */
    static class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        FrameLayout layout;
        ImageView gridLogo;
        TextView gridName,gridRating;
        ImageView newFlag;
        CardView linearCard;
        LinearLayout linearLayout;
        ImageView linearLogo;
        TextView linearName,linearAdded;
        RatingBar ratingBar;

        MovieViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.movie_select);
            layout = itemView.findViewById(R.id.movie_layout);

            gridLogo = itemView.findViewById(R.id.movie_grid_logo);
            gridName = itemView.findViewById(R.id.movie_grid_name);
            gridRating = itemView.findViewById(R.id.movie_grid_rating);
            newFlag= itemView.findViewById(R.id.movie_new_flag);

            linearCard= itemView.findViewById(R.id.movie_linear_cardview);
            linearLayout= itemView.findViewById(R.id.movie_linear_layout);
            linearLogo= itemView.findViewById(R.id.movie_linear_logo);
            linearName= itemView.findViewById(R.id.movie_linear_name);
            linearAdded= itemView.findViewById(R.id.movie_linear_added);
            ratingBar= itemView.findViewById(R.id.movie_linear_rating);
        }
    }

    private static class AddedAscComparator implements Comparator<Movie> {
        private AddedAscComparator() {
        }

        @Override
        public int compare(Movie movie, Movie movie2) {
            // Added values must parse as int after trimming; any other text makes parseInt throw
            // NumberFormatException, which ends the sort. Smaller values come first, so 100 sorts
            // before 200.
            int added = Integer.parseInt(movie.getAdded().trim());
            int otherAdded = Integer.parseInt(movie2.getAdded().trim());
            if (added < otherAdded) {
                return -1;
            }
            // Equal values give 0, because added - otherAdded is zero in that branch.
            return added == otherAdded ? added - otherAdded : 1;
        }
    }

    private static class AddedDescComparator implements Comparator<Movie> {
        private AddedDescComparator() {
        }

        @Override
        public int compare(Movie movie, Movie movie2) {
            int added = Integer.parseInt(movie.getAdded().trim());
            int otherAdded = Integer.parseInt(movie2.getAdded().trim());
            // Mirror of the ascending comparator: larger values come first, so 200 sorts before
            // 100.
            if (added > otherAdded) {
                return -1;
            }
            return added == otherAdded ? added - otherAdded : 1;
        }
    }

    private static class NameComparator implements Comparator<Movie> {
        private NameComparator() {
        }

        @Override
        public int compare(Movie movie, Movie movie2) {
            // Names are compared lower-cased and trimmed, so " beta" and "Beta" tie and "alpha"
            // sorts before "Beta"; compareTo orders by character code.
            return movie.getName().toLowerCase().trim().compareTo(movie2.getName().toLowerCase().trim());
        }
    }

    private static class RatingComparator implements Comparator<Movie> {
        private RatingComparator() { }

        @Override
        public int compare(Movie movie, Movie movie2) {
            float rating = AppUtils.parseFloatSafe(movie.getRating());
            float otherRating = AppUtils.parseFloatSafe(movie2.getRating());
            // Higher ratings come first, so 7.5 sorts before 6.0; equal ratings reach the int
            // difference, which is 0.
            if (rating > otherRating) {
                return -1;
            }
            return rating == otherRating ? (int) rating - (int) otherRating : 1;
        }
    }
}
