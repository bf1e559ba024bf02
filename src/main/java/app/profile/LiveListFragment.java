/*
 * Shows live channels in a grid that can be narrowed by a category spinner and by search text,
 * with an optional background refresh of the XMLTV guide. onCreateView wires the views, may start
 * loadEpg, loads categories into the spinner, and ends with setupList, which builds the shared
 * adapter over the static channels list. Layout toggles, spinner picks and configuration changes
 * all end in filterByCategory. That method first calls updateLayout, then hands the chosen
 * channels to the adapter and loads the per-user stores if they are empty. Several views and lists
 * are public static fields, so every instance shares them and they point at the most recently
 * created view.
 */
package app.profile;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.ui.adapter.ChannelListAdapter;
import app.epg.download.GuideDownloader;
import app.epg.download.StoreConfig;
import app.epg.download.StoreHolder;
import app.network.PlayerApiClient;
import app.network.RequestManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.Models.Channel;
import com.valbelor.xtremeplay.pro.Models.GuideProv;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TVRecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class LiveListFragment extends Fragment {
    /**
     * Static, so every instance sees the same list; onCreateView replaces it with an empty list
     * before setupList passes it to the adapter.
     */
    public static List<Channel> channels = new ArrayList<>();
    /**
     * Indexed by spinner position in the listener and in the categories.get(categoryIndex) calls,
     * so its order must match the spinner's items; nothing in this class fills it.
     */
    public static List<Category> categories = new ArrayList<>();

    /**
     * Cached copy of the LiveLayoutMode preference, refreshed by every updateLayout; 0 selects the
     * denser grid and any other value the sparser one.
     */
    private int layoutMode;
    private TVRecyclerView recyclerView;
    /**
     * Static, so it outlives a single instance; setupList creates it and the loadEpg response
     * handler notifies it.
     */
    public static ChannelListAdapter channelAdapter;
    private PlayerApiClient apiClient;

    public static LinearLayout layoutList;
    private static LinearLayout topBar;
    public static ProgressBar progressBar;
    private Spinner categorySpinner;
    private ImageView formatButton;
    public static TextView counterView;
    private PrefsManager prefs;

    /**
     * Last spinner position picked; it starts at 0, so until the user picks, the re-filter calls
     * use the first category.
     */
    private int categoryIndex;

    // Downloads the guide again only when the response size differs from the stored one
    @SuppressLint("NotifyDataSetChanged")
    private void loadEpg() {
        if (getContext() != null) {
            // The trailing slash lets a file name be appended directly to this directory.
            StoreConfig.filesDir = getContext().getFilesDir().getAbsolutePath() + "/";
            String xmltvUrl = apiClient.buildXmltvUrl(getContext());
            GuideProv guideProvider = new GuideProv("EPGList", xmltvUrl, "epg.xml");

            // Registered before the request is queued, so the guide store already holds it when
            // the response arrives.
            StoreHolder.guideStore.add(guideProvider);
            StringRequest request = new StringRequest(Request.Method.GET, xmltvUrl,
                    response -> {
                        // The whole XMLTV body is fetched only to measure it: its character count
                        // is the change signal compared with the stored EPGSize. Example: stored
                        // 120000, response 120500 gives a download unless one is running, and
                        // 120500 is saved; a later response of 120500 instead loads the stored
                        // guide and redraws the list.
                        int savedSize = prefs.getInt("EPGSize");
                        if (response.length() != savedSize) {
                            if (!AppUtils.isDownloadRunning())
                                startBackgroundTask();
                            // The new size is saved even when a download was already running and
                            // none was started.
                            prefs.putInt("EPGSize", response.length());
                        } else {
                            StoreHolder.guideStore.load(getContext(), 0);
                            channelAdapter.notifyDataSetChanged();
                        }
                    },
                    error -> {
                    });

            // Volley runs the request off the main thread and by default delivers the callback on
            // it, so the adapter can be notified directly.
            RequestManager.getInstance(getContext()).addToRequestQueue(request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only packs the values into the arguments bundle, which the framework keeps across
     * recreation.
     */
    public static LiveListFragment newInstance(int sectionNumber, int type) {

        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupList() {
        // Runs first so the RecyclerView has a layout manager before an adapter is attached.
        updateLayout();

        // The adapter is created even without a network, so search and layout calls find it.
        channelAdapter = new ChannelListAdapter(getActivity(), channels, true);
        if (AppUtils.isNetworkConnected(getActivity())) {
            // The adapter is attached only when online; offline the list has no adapter and only
            // the progress bar is hidden.
            apiClient.loadLiveStreams(getActivity(), 0, channelAdapter);
            recyclerView.setAdapter(channelAdapter);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void toggleLayoutMode() {
        // Any stored value other than 0 becomes 0, so the mode only flips between 0 and 1 here.
        prefs.putInt("LiveLayoutMode", (layoutMode == 0 ? 1 : 0));
        updateLayout();
        // Re-applies the current category so the list is bound to the new grid; with no categories
        // yet, 0 shows every channel.
        filterByCategory(categories.isEmpty() ? 0 : categories.get(categoryIndex).getCategory_id());
    }

    private void updateLayout() {

        // Read anew on each call, so a mode saved just before by toggleLayoutMode is picked up.
        layoutMode = prefs.getInt("LiveLayoutMode");
        int span, orientation;
        // Example: landscape with mode 0 gives a horizontal top bar and 4 columns; portrait with
        // mode 1 gives a vertical bar and 1 column.
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)   {
            orientation = LinearLayout.HORIZONTAL;
            span = (layoutMode == 0 ? 4 : 2);
        } else  {
            orientation = LinearLayout.VERTICAL;
            span = (layoutMode == 0 ? 2 : 1);
        }
        topBar.setOrientation(orientation);
        // A new GridLayoutManager is made on each call; callers reattach the adapter afterwards.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), span));
        formatButton.setImageResource(layoutMode == 0 ? R.drawable.ic_linear_layout : R.drawable.ic_grid_layout);
    }

    private void startBackgroundTask() {
        // The downloader runs on its own thread, so the work stays off the main thread; the handle
        // is stored in the static AppUtils.downloadThread after start, replacing any earlier one.
        GuideDownloader guideDownloader = new GuideDownloader(getActivity(), 0);
        Thread downloaderThread = new Thread(guideDownloader);
        downloaderThread.start();
        AppUtils.downloadThread = downloaderThread;
    }


    private void initFavorites() {
        String username = prefs.getString("Username");
        // The file name includes the stored username, so each account has its own favorites file.
        StoreConfig.favoritesFile = "favorites_" + username + ".xml";
        try {
            // Each store is loaded only while it is empty, so repeated filter calls load it once;
            // both loads share one try, so an exception in the first skips the second.
            if (StoreHolder.categoryStore.size() == 0)
                StoreHolder.categoryStore.load(getActivity(), username);
            if (StoreHolder.channelStore.size() == 0)
                StoreHolder.channelStore.load(getActivity(), username);
        } catch (Exception e) {
        }

    }

    public void filterByCategory(int categoryId) {
        updateLayout();

        List<Channel> filteredList = new ArrayList<>();
        // Positive ids keep channels whose category_id string parses to that id, and a non-numeric
        // id makes Integer.parseInt throw. -1 shows channelStore's channels, and 0 or any other
        // negative shows the full list. Example: id 7 with channels in categories "7", "3", "7"
        // keeps the first and third.
        if (categoryId > 0) {
            for (int i = 0; i < channels.size(); i++) {
                if (Integer.parseInt(channels.get(i).getCategory_id()) == categoryId) {
                    filteredList.add(channels.get(i));
                }
            }
            // Only this branch hides the progress bar.
            progressBar.setVisibility(View.GONE);
        } else if (categoryId == -1) {
            filteredList = StoreHolder.channelStore.getChannels();
        } else {
            // The static list itself is handed over rather than a new one.
            filteredList = channels;
        }
        channelAdapter.setChannels(filteredList);
        // Reattached because updateLayout just installed a new layout manager.
        recyclerView.setAdapter(channelAdapter);

        // Runs after the adapter update, so the -1 branch above reads channelStore as earlier
        // calls left it.
        initFavorites();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        // Picks the span for the new orientation; filterByCategory then repeats it and rebinds the
        // current category.
        updateLayout();
        filterByCategory(categories.isEmpty() ? 0 : categories.get(categoryIndex).getCategory_id());
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists, container, false);
        // A fresh empty list for each view, so the adapter built in setupList starts empty.
        channels = new ArrayList<>();

        layoutList = view.findViewById(R.id.layout_list);
        // Starts fully transparent; no code in this class raises the alpha again.
        layoutList.setAlpha(0);
        topBar = view.findViewById(R.id.list_topBar);
        progressBar = view.findViewById(R.id.progress_list);
        recyclerView = view.findViewById(R.id.rv_list);
        categorySpinner = view.findViewById(R.id.spinner_list);
        formatButton = view.findViewById(R.id.list_format);
        ImageView sortingButton = view.findViewById(R.id.list_sort);
        // The sort button is hidden on this screen but still gets the same TV focus setup as the
        // format button.
        sortingButton.setVisibility(View.GONE);
        AppUtils.setFocusableForTv(getActivity(), formatButton);
        AppUtils.setFocusableForTv(getActivity(), sortingButton);

        counterView = view.findViewById(R.id.list_counter);
        apiClient = new PlayerApiClient();
        prefs = PrefsManager.getInstance(getActivity());

        // The guide refresh needs both the EPGAuto preference and the epg_conf intent extra, which
        // defaults to false.
        boolean loadEPG = getActivity().getIntent().getBooleanExtra("epg_conf", false);
        if (prefs.getBoolean("EPGAuto") && loadEPG)
            loadEpg();

        formatButton.setOnClickListener((view2) -> toggleLayoutMode());

        apiClient.loadCategories(getActivity(), categorySpinner, PlayerApiClient.LIVE_TYPE, true);

        categorySpinner.setSelection(Integer.MIN_VALUE, false);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position indexes the static categories list directly, so spinner items and
                // categories must line up one to one.
                categoryIndex = position;
                filterByCategory(categories.get(categoryIndex).getCategory_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Posted so it runs after layout, when getHeight returns the measured height; the
        // drop-down then opens below the spinner instead of over it.
        categorySpinner.post(() -> categorySpinner.setDropDownVerticalOffset((categorySpinner.getDropDownVerticalOffset() + categorySpinner.getHeight())));

        TextInputEditText searchBar = view.findViewById(R.id.searchBar_list);
        searchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // channelAdapter exists once setupList has run, with or without a network.
                channelAdapter.filter(charSequence.toString());
            }
        });

        // Called last so that every view, prefs and apiClient exist before updateLayout and the
        // adapter need them.
        setupList();
        return view;
    }

}
