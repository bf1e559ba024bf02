package app.ui.listeners;

import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.Models.Movie;

public interface MovieListener {
    /**
     * Called with the movie that was picked and the poster and name views of its row.
     */
    void onMovieSelected(Movie movie, ImageView imageView, TextView tvName);
}
