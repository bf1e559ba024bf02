package app.ui.listeners;

import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.Models.Movie;

public interface MovieViewBinder {
    /**
     * Fills the given image and name views from the movie.
     */
    void bindMovie(Movie movie, ImageView imageView, TextView tvName);
}
