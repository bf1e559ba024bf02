/*
 * Shows either movies or series in a grid, chosen by the type argument (0 for movies, any other
 * value for series). The grid is narrowed by a category spinner and search text, and a sort choice
 * is saved per type. onCreate reads the type, and onCreateView wires views and listeners and ends
 * with setupList, which builds the adapter over the static movies list and starts loading. Layout
 * toggles, sort choices, spinner picks and configuration changes all end in filterByCategory,
 * which calls updateLayout and then hands the chosen subset to the adapter. The layout and sort
 * preference keys depend on type, so the movie and series screens keep separate settings, and
 * tapping an item opens the matching info screen.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.ui.adapter.MovieAdapter;
import app.ui.listeners.MovieListener;
import app.network.PlayerApiClient;

import com.google.android.material.textfield.TextInputEditText;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.pro.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.Models.Movie;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TVRecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class MovieListFragment extends Fragment implements MovieListener {
    /**
     * Static and shared by the movie and series instances alike; onCreateView replaces it with an
     * empty list before setupList passes it to the adapter.
     */
    public static List<Movie> movies = new ArrayList<>();
    /**
     * Indexed by spinner position, so its order must match the spinner's items; nothing in this
     * class fills it.
     */
    public static List<Category> categories = new ArrayList<>();

    private int layoutMode;
    /**
     * 0 means movies and any other value series; it is set from the arguments in onCreate and
     * stays 0 when there are none.
     */
    private int type;
    private TVRecyclerView recyclerView;
    private MovieAdapter movieAdapter;
    private PlayerApiClient apiClient;

    public static LinearLayout layoutList;
    private LinearLayout topBar;
    public static ProgressBar progressBar;
    private Spinner categorySpinner;
    private ImageView formatButton;
    public static TextView counterView;
    private PrefsManager prefs;

    /**
     * Last spinner position picked; 0 until the user picks one.
     */
    private int categoryIndex;

    public static MovieListFragment newInstance(int sectionNumber, int type) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so type is set before any preference key, category
        // load or adapter depends on it.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    private void toggleLayoutMode() {
        // The mode flips between 0 and 1, and any other stored value becomes 0; the key depends on
        // type.
        prefs.putInt((type == 0?"MovieLayoutMode":"SeriesLayoutMode"), (layoutMode == 0 ? 1 : 0));
        updateLayout();
        filterByCategory(categories.isEmpty() ? 0 : categories.get(categoryIndex).getCategory_id());
    }

    private void showSortDialog() {
        // Example: with a stored sort mode of 1 and entries A, B, C, the dialog lists A, * B, C,
        // so the current choice is marked by position.
        String[] sortByArray = getResources().getStringArray(R.array.movie_sort_arraylist);
        List<String> options = new ArrayList<>();

        for (int i = 0; i < sortByArray.length; i++) {
            options.add(i == prefs.getInt((type == 0?"MovieSortMode":"SeriesSortMode")) ? "* " + sortByArray[i] : sortByArray[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        CharSequence[] sortOptions = options.toArray(new String[0]);
        builder.setItems(sortOptions, (dialogInterface, i) -> {
            // The tapped position is stored as the new sort mode, then the current category is
            // re-applied so the list is rebuilt through setMovies.
            prefs.putInt((type == 0?"MovieSortMode":"SeriesSortMode"), i);
            filterByCategory(categories.isEmpty() ? 0 : categories.get(categoryIndex).getCategory_id());
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    public void filterByCategory(int categoryId) {
        updateLayout();

        List<Movie> filteredList = new ArrayList<>();
        // Any non-zero id filters, negative ones included, and there is no favorites case;
        // category_id must parse as an int or Integer.parseInt throws. Example: id 12 keeps only
        // items whose category_id is "12".
        if (categoryId != 0) {
            for (int i = 0; i < movies.size(); i++) {
                if (Integer.parseInt(movies.get(i).getCategory_id()) == categoryId) {
                    filteredList.add(movies.get(i));
                }
            }
        } else {
            // With id 0 the static list itself is handed over.
            filteredList = movies;
        }
        movieAdapter.setMovies(filteredList);
        // Reattached because updateLayout just installed a new layout manager.
        recyclerView.setAdapter(movieAdapter);
    }

    public void setupList() {
        updateLayout();

        // Created before the network check, so the search listener and filterByCategory always
        // find an adapter; loadMovies gets true for movies and false for series.
        movieAdapter = new MovieAdapter(movies, getActivity(), this, type);
        if (AppUtils.isNetworkConnected(getActivity())) {
            apiClient.loadMovies(getActivity(), 0, movieAdapter, type == 0);
            recyclerView.setAdapter(movieAdapter);
        } else {
            // Offline, the adapter is not attached and the progress bar is hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void updateLayout() {

        // Example: series in landscape with mode 0 gives a horizontal top bar and 6 columns;
        // portrait with mode 1 gives a vertical bar and 1 column.
        layoutMode = prefs.getInt((type == 0?"MovieLayoutMode":"SeriesLayoutMode"));
        int span, orientation;

        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)   {
            orientation = LinearLayout.HORIZONTAL;
            span = (layoutMode == 0 ? 6 : 2);
        } else  {
            orientation = LinearLayout.VERTICAL;
            span = (layoutMode == 0 ? 3 : 1);
        }
        topBar.setOrientation(orientation);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), span));
        formatButton.setImageResource(layoutMode == 0 ? R.drawable.ic_linear_layout : R.drawable.ic_grid_layout);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        updateLayout();
        // Re-applies the current category after the new span is set, or 0 (all items) while
        // categories is empty.
        filterByCategory(categories.isEmpty() ? 0 : categories.get(categoryIndex).getCategory_id());
    }

    @Override
    public void onMovieSelected(Movie movie, ImageView movieImage, TextView movieName) {
        Intent intent;

        // Movies and series open different screens with different extra keys: movies send title
        // and format, series send name, and both send id and icon.
        if (type == 0) {

            intent = new Intent(getActivity(), MovieInfoActivity.class);
            intent.putExtra("id", movie.getStream_id());
            intent.putExtra("title", movie.getName());
            intent.putExtra("format", movie.getContainer_extension());

        } else {

            intent = new Intent(getActivity(), SeriesInfoActivity.class);
            intent.putExtra("id", movie.getStream_id());
            intent.putExtra("name", movie.getName());

        }
        intent.putExtra("icon", movie.getStream_icon());

        startActivity(intent);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists, container, false);
        // A new empty list for each view, so the adapter built in setupList starts empty.
        movies = new ArrayList<>();

        layoutList = view.findViewById(R.id.layout_list);
        // Starts transparent; no code in this class raises the alpha again.
        layoutList.setAlpha(0);
        topBar = view.findViewById(R.id.list_topBar);
        progressBar = view.findViewById(R.id.progress_list);
        recyclerView = view.findViewById(R.id.rv_list);
        categorySpinner = view.findViewById(R.id.spinner_list);
        formatButton = view.findViewById(R.id.list_format);
        ImageView sortingButton = view.findViewById(R.id.list_sort);
        AppUtils.setFocusableForTv(getActivity(), formatButton);
        AppUtils.setFocusableForTv(getActivity(), sortingButton);

        counterView = view.findViewById(R.id.list_counter);
        prefs = PrefsManager.getInstance(getActivity());
        apiClient = new PlayerApiClient();
        // Loads VOD or series categories depending on type, passing false where the live screen
        // passes true.
        apiClient.loadCategories(getActivity(), categorySpinner, (type == 0?PlayerApiClient.VOD_TYPE:PlayerApiClient.SERIES_TYPE), false);
        formatButton.setOnClickListener((view2) -> toggleLayoutMode());
        sortingButton.setOnClickListener((view2) -> showSortDialog());

        categorySpinner.setSelection(Integer.MIN_VALUE, false);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position indexes categories directly, so spinner entries and the list must match
                // in order.
                categoryIndex = position;
                filterByCategory(categories.get(categoryIndex).getCategory_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Posted to run after layout, so the measured height is known and the drop-down opens
        // below the spinner.
        categorySpinner.post(() -> categorySpinner.setDropDownVerticalOffset((categorySpinner.getDropDownVerticalOffset() + categorySpinner.getHeight())));

        TextInputEditText searchBar = view.findViewById(R.id.searchBar_list);
        searchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every keystroke re-filters the adapter, which exists because setupList creates
                // it whether or not there is a network.
                movieAdapter.filter(charSequence.toString());
            }
        });

        // Called last so every view, prefs and apiClient are ready.
        setupList();
        return view;
    }
}
