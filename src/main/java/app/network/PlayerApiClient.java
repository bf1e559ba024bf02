/*
 * Fetches categories, live channels, movies, series, EPG listings, movie and series details and
 * account data from a player API with Volley. It writes the parsed results straight into static
 * fields and static methods of fragments and activities. Every request URL starts from
 * buildApiUrl, which reads host and credentials from PrefsManager, and then gets an action and its
 * parameters appended. Responses arrive later on listener callbacks, which parse the JSON with
 * JsonUtils or org.json, drop items whose category matches StoreHolder.categoryStore, and update
 * adapters and spinners. Most error listeners only end the loading state of the screen that asked.
 * loadShortEpg chains into loadEpgTable so the table can open at the current programme.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valbelor.xtremeplay.pro.Activity.EPGTableActivity;
import com.valbelor.xtremeplay.pro.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.pro.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.Models.Channel;
import com.valbelor.xtremeplay.pro.Models.Episode;
import com.valbelor.xtremeplay.pro.Models.Movie;
import com.valbelor.xtremeplay.pro.Models.Season;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.JsonUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TimeZoneUtils;
import app.epg.download.StoreHolder;
import app.profile.LiveListFragment;
import app.profile.MovieListFragment;
import app.profile.ProfileFragment;
import app.ui.adapter.ChannelListAdapter;
import app.ui.adapter.EpisodeAdapter;
import app.ui.adapter.MovieAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no connection of its own: each public method queues one request on the RequestManager
 * instance for the given context and returns at once. The settings and categories fields are
 * overwritten by calls and listeners, so an instance shared across screens keeps whatever the last
 * call stored.
 */
public class PlayerApiClient {

    /**
     * Type codes passed into Category and used to pick actions. In loadCategories, any value other
     * than LIVE_TYPE or VOD_TYPE falls through to the series action.
     */
    public static int LIVE_TYPE = 0;
    public static int VOD_TYPE = 1;
    public static int SERIES_TYPE = 2;

    /**
     * Reassigned from the passed context at the start of buildCategories, buildXmltvUrl,
     * loadEpgTable and buildApiUrl.
     */
    private PrefsManager settings;
    /**
     * Last list built by the loadCategories listener, and null until the first response arrives on
     * a new instance.
     */
    private List<Category> categories;

    /**
     * Builds the spinner's category list in a fixed order: an optional All entry (id 0, parent 0)
     * when ParentAllSwitch is on, then an optional Favorites entry (id -1), then the server rows
     * in response order. For example, with the switch on, favorites requested and three rows none
     * of which is hidden, the list has five entries, with All at index 0 and Favorites at index 1.
     */
    private List<Category> buildCategories(Context context, JSONArray response, boolean includeFavorites, int type) {
        settings = PrefsManager.getInstance(context);
        boolean allEnabled = settings.getBoolean("ParentAllSwitch");

        List<Category> categories = new ArrayList<>();

        // The pseudo-entries are added before the server rows, so they always take the first
        // spinner positions when present.
        if (allEnabled) {
            Category category = new Category(0, context.getString(R.string.title_all), 0, type);
            categories.add(category);
        }

        if (includeFavorites) {
            categories.add(new Category(-1, context.getString(R.string.title_favorites), -1, type));
        }

        // Each row is parsed on its own; a row missing category_id, category_name or parent_id
        // throws JSONException and only that row is skipped.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject row = response.getJSONObject(i);
                Category category = new Category(row.getInt("category_id"), row.getString("category_name"), row.getInt("parent_id"), type);

                // Hidden categories are dropped from the list; compare parseChannels, which
                // filters streams by containsCategory instead.
                if (!StoreHolder.categoryStore.containsExact(category)) {
                    categories.add(category);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return categories;
    }

    /**
     * Picks the action from the type, then the listener builds the list, stores it in the field
     * and in the matching fragment's static list, and fills the spinner. The value returned is the
     * field as it stands when the request is queued; the new list only lands in the field when the
     * listener runs.
     */
    public List<Category> loadCategories(Context context, final Spinner spinCats, final int type, final boolean includeFavorites) {

        String url = buildApiUrl(context);
        String action;
        if (type == LIVE_TYPE) {
            action = "get_live_categories";
        } else if (type == VOD_TYPE) {
            action = "get_vod_categories";
        } else {
            action = "get_series_categories";
        }

        RequestManager.getInstance(context).addToRequestQueue(new JsonArrayRequest
                (Request.Method.GET, url + "&action=" + action, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                categories = buildCategories(context, response, includeFavorites, type);

                // VOD and series categories both go into MovieListFragment.categories, so
                // whichever loaded last is what that fragment sees.
                if (type == LIVE_TYPE) {
                    LiveListFragment.categories = categories;
                } else {
                    MovieListFragment.categories = categories;
                }

                List<String> catNames = new ArrayList<>();

                // Names are added in list order, so spinner position i corresponds to
                // categories.get(i), including the All and Favorites entries.
                for (Category category : categories) {
                    catNames.add(category.getCategory_name());
                }

                String[] items = catNames.toArray(new String[catNames.size()]);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_selected, items);

                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinCats.setAdapter(adapter);

            }

        }, new Response.ErrorListener() {
            // On failure the spinner, the field and the fragment lists keep their earlier
            // contents.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));

        return categories;
    }

    /**
     * Turns the live-stream array into Channel objects, skipping streams whose category matches
     * categoryStore.containsCategory. Also publishes the result to LiveListFragment.channels as a
     * side effect.
     */
    private List<Channel> parseChannels(JSONArray response) {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject row = response.getJSONObject(i);
                // Stays 0 if the category_id text cannot be parsed as an int, so such a stream is
                // checked against category 0.
                int categoryId = 0;

                try {
                    categoryId = Integer.parseInt(JsonUtils.getString(row, "category_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Built with only the id and type, for use as a lookup key in the hidden-category
                // check.
                Category category = new Category(categoryId, LIVE_TYPE);

                if (StoreHolder.categoryStore.containsCategory(category)) continue;

                // The Channel keeps category_id as the raw string, not the parsed int used for the
                // check.
                Channel channel = new Channel(JsonUtils.getString(row, "name"),
                        JsonUtils.getInt(row, "stream_id"),
                        JsonUtils.getString(row, "stream_icon"),
                        JsonUtils.getString(row, "category_id"),
                        JsonUtils.getString(row, "epg_channel_id"),
                        JsonUtils.getInt(row, "tv_archive"),
                        JsonUtils.getInt(row, "tv_archive_duration"));

                channels.add(channel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LiveListFragment.channels = channels;

        return channels;
    }

    /**
     * Requests the streams of one category; catId is appended as is, and the listener hands the
     * filtered list to the adapter.
     */
    public void loadLiveStreams(final Context context, int catId, final ChannelListAdapter channelAdapter) {
        String url = buildApiUrl(context);
        RequestManager.getInstance(context).addToRequestQueue(new JsonArrayRequest
                (Request.Method.GET, url + "&action=get_live_streams&category_id=" + catId, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                List<Channel> channels = parseChannels(response);

                channelAdapter.setChannels(channels);

                // Resets the guide store's last-update value to 0 after each successful channel
                // load.
                StoreHolder.guideStore.setLastUpdate(context, 0);

                // Ends the loading state: hides the spinner and restores the list from its dimmed
                // alpha to fully opaque.
                LiveListFragment.progressBar.setVisibility(View.GONE);
                LiveListFragment.layoutList.setAlpha(1f);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error also ends the loading state, leaving the list as it is.
                LiveListFragment.progressBar.setVisibility(View.GONE);
                LiveListFragment.layoutList.setAlpha(1f);
            }
        }));
    }

    /**
     * One method serves both movies and series: isVod picks the action and, in parseMovies, which
     * JSON keys feed each Movie field.
     */
    public void loadMovies(final Context context, int catId, final MovieAdapter movieAdapter, boolean isVod) {
        String url = buildApiUrl(context);
        // With isVod false the series list is fetched, and each series becomes a Movie whose id
        // comes from series_id.
        String action = isVod ? "get_vod_streams" : "get_series";

        RequestManager.getInstance(context).addToRequestQueue(new JsonArrayRequest
                (Request.Method.GET, url + "&action=" + action + "&category_id=" + catId, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                List<Movie> movies = parseMovies(response);

                movieAdapter.setMovies(movies);

                MovieListFragment.progressBar.setVisibility(View.GONE);
                MovieListFragment.layoutList.setAlpha(1f);

            }

            // Maps each row according to isVod. For example, with isVod false the id comes from
            // series_id, the image from cover, ext is "", the date from last_modified and the type
            // is SERIES_TYPE. Rows in hidden categories are skipped. Any exception in a row skips
            // that row only.
            private List<Movie> parseMovies(JSONArray response) {
                List<Movie> movies = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject row = response.getJSONObject(i);
                        int id = JsonUtils.getInt(row, isVod ? "stream_id" : "series_id");
                        String image = JsonUtils.getString(row, isVod ? "stream_icon" : "cover");
                        // Series rows carry no container extension here, so ext stays empty for
                        // them.
                        String ext = isVod ? JsonUtils.getString(row, "container_extension") : "";
                        String updateDate = JsonUtils.getString(row, isVod ? "added" : "last_modified");
                        String catId = JsonUtils.getString(row, "category_id");
                        int type = isVod ? VOD_TYPE : SERIES_TYPE;

                        // A non-numeric category_id throws here; the catch below skips only this row.
                        Category category = new Category(Integer.parseInt(catId), type);

                        if (StoreHolder.categoryStore.containsCategory(category)) continue;

                        Movie movie = new Movie(JsonUtils.getString(row, "name"),
                                id,
                                image,
                                catId,
                                ext,
                                JsonUtils.getString(row, "rating"),
                                updateDate);

                        movies.add(movie);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Side effect: the fragment's static list is replaced even before the adapter is
                // updated.
                MovieListFragment.movies = movies;

                return movies;
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MovieListFragment.progressBar.setVisibility(View.GONE);
                MovieListFragment.layoutList.setAlpha(1f);
            }
        }));
    }

    /**
     * Asks for just one short-EPG entry (limit=1) to find the current programme's id, then opens
     * the full table at it.
     */
    public void loadShortEpg(final Context context, final int streamId) {
        String url = buildApiUrl(context);

        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest
                (Request.Method.GET, url + "&action=get_short_epg&stream_id=" + streamId + "&limit=1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 when epg_listings is missing or empty, and "0" is then passed on. The
                // table then starts at index 0 unless some listing's id is "0".
                int programID = 0;
                try {
                    JSONArray ar = response.getJSONArray("epg_listings");
                    JSONObject epg = ar.getJSONObject(0);
                    programID = Integer.parseInt(epg.getString("id"));
                } catch (JSONException ignored) {
                }
                loadEpgTable(context, streamId, String.valueOf(programID));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting EPG" + error.toString());
                EPGTableActivity.hideProgress();
            }
        }));
    }

    /**
     * Same shape as buildApiUrl but targets xmltv.php; the host must already end with '/'. A
     * username "a b" is encoded as "a%20b".
     */
    public String buildXmltvUrl(Context context) {
        settings = PrefsManager.getInstance(context);
        String url = settings.getString("Host") + "xmltv.php?";
        url += "username=" + Uri.encode(settings.getString("Username"));
        url += "&password=" + Uri.encode(settings.getString("Password"));
        return url;
    }

    /**
     * Fetches the full data table for a stream and shows it in EPGTableActivity, positioned at
     * programID. The time zone is either the device zone, when EPGAutoTimeZone is on, or the first
     * space-separated token of the EPGTimeZone setting.
     */
    public void loadEpgTable(final Context context, int streamId, final String programID) {
        settings = PrefsManager.getInstance(context);
        String offset = settings.getString("EPGTimeZone");
        boolean epgTimeZoneAuto = settings.getBoolean("EPGAutoTimeZone");

        // Only the text before the first space of the setting is used as the zone. This split is
        // done once, before the request is queued.
        String[] offs = offset.split(" ");

        String url = buildApiUrl(context);
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest
                (Request.Method.GET, url + "&action=get_simple_data_table&stream_id=" + streamId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseEpg(response, programID);
            }

            // Fills five parallel lists with one entry per listing at the same index, so index i
            // in each list describes the same programme. startPos is the index of the listing
            // whose id equals programID, or 0 if none matches.
            private List<String> parseEpg(JSONObject response, String programID) {

                List<String> titles = new ArrayList<>();
                List<String> dayAndTitles = new ArrayList<>();
                List<String> descriptions = new ArrayList<>();
                List<String> startTimes = new ArrayList<>();
                List<String> stopTimes = new ArrayList<>();

                int startPos = 0;

                try {
                    JSONArray epgListings = response.getJSONArray("epg_listings");

                    for (int i = 0; i < epgListings.length(); i++) {
                        JSONObject json = epgListings.getJSONObject(i);

                        // Title and description arrive Base64-encoded; the decoded bytes become
                        // Strings with the platform default charset.
                        String title = new String(Base64.decode(json.getString("title"), Base64.DEFAULT));
                        String id = json.getString("id");
                        String start = json.getString("start");
                        String stop = json.getString("end");

                        // Chosen per listing, so with auto mode on the device's current default
                        // zone is read each time.
                        String timeZone = epgTimeZoneAuto ? TimeZoneUtils.formatGmtOffset(TimeZone.getDefault()) : offs[0];

                        String startFormatted = AppUtils.formatEpgTime(start, timeZone);
                        String stopFormatted = AppUtils.formatEpgTime(stop, timeZone);
                        // With formatted start S, stop E, date D and title T, the entry in
                        // dayAndTitles reads "D S-E  T", with two spaces before the title.
                        String dayAndTitle = startFormatted + "-" + stopFormatted + "  " + title;

                        String desc = new String(Base64.decode(json.getString("description"), Base64.DEFAULT));

                        titles.add(title);
                        startTimes.add(AppUtils.formatEpgDateTime(start, timeZone));
                        stopTimes.add(AppUtils.formatEpgDateTime(stop, timeZone));
                        dayAndTitles.add(AppUtils.formatEpgDate(start, timeZone) + " " + dayAndTitle);
                        descriptions.add(desc);

                        // If several listings share the id, the last one wins.
                        if (id.equals(programID)) {
                            startPos = i;
                        }
                    }

                    // The table is built only after every listing parses; a JSONException anywhere
                    // leaves the progress indicator showing, while a failed request hides it.
                    EPGTableActivity.setupExpandableList(context, titles, dayAndTitles, descriptions, startTimes, stopTimes, startPos);
                    EPGTableActivity.hideProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // onResponse ignores this return value; the lists reach the screen only through
                // setupExpandableList.
                return dayAndTitles;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                EPGTableActivity.hideProgress();
            }
        }));
    }

    /**
     * Fetches one movie's details and binds them into MovieInfoActivity. showContent is called on
     * success, on a JSON error and on a request error, so the screen leaves its loading state in
     * all three cases.
     */
    public void loadMovieInfo(final Context context, int id) {
        String url = buildApiUrl(context);
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest
                (Request.Method.GET, url + "&action=get_vod_info&vod_id=" + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject info = response.getJSONObject("info");
                    // backdrop_path is read as an array, unlike the other fields, which are read
                    // as plain strings.
                    MovieInfoActivity.bindMovieInfo(context,
                            JsonUtils.getArray(info, "backdrop_path"),
                            JsonUtils.getString(info, "rating"),
                            JsonUtils.getString(info, "releasedate"),
                            JsonUtils.getString(info, "genre"),
                            JsonUtils.getString(info, "duration"),
                            JsonUtils.getString(info, "director"),
                            JsonUtils.getString(info, "cast"),
                            JsonUtils.getString(info, "plot"),
                            JsonUtils.getString(info, "youtube_trailer")
                    );

                    MovieInfoActivity.showContent();

                } catch (JSONException e) {
                    e.printStackTrace();
                    MovieInfoActivity.showContent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MovieInfoActivity.showContent();
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
            }
        }));
    }

    /**
     * Calls the base URL with no action; the listener reads the user_info object from the reply
     * and shows its fields in ProfileFragment. hideLoading runs on success and on request failure,
     * while a reply without user_info only prints a stack trace.
     */
    public void loadAccountInfo(final Context context) {
        String url = buildApiUrl(context);
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject user = response.getJSONObject("user_info");

                    ProfileFragment.showProfile(context,
                            JsonUtils.getString(user, "username"),
                            JsonUtils.getString(user, "password"),
                            JsonUtils.getString(user, "status"),
                            JsonUtils.getString(user, "created_at"),
                            JsonUtils.getString(user, "exp_date"),
                            JsonUtils.getString(user, "max_connections"),
                            JsonUtils.getString(user, "active_cons"));

                    ProfileFragment.hideLoading();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                ProfileFragment.hideLoading();
            }
        }));
    }

    /**
     * Loads one series. The inner try parses seasons and episodes and fills the spinner and
     * adapter, and on any failure hides the spinner and swap button. Series details are then read
     * from info regardless. The outer try makes sure showContent runs whether or not info parses.
     */
    public void loadSeriesInfo(final Context context, int seriesId, final Spinner spinEpisodes, final ImageView listSwapButton, final EpisodeAdapter episodeAdapter, final boolean isNextEpisode) {
        String url = buildApiUrl(context);

        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest
                (Request.Method.GET, url + "&action=get_series_info&series_id=" + seriesId, null, response -> {
            List<Episode> episodes = new ArrayList<>();
            List<Season> seasons = new ArrayList<>();

            List<Season> seasonsData = new ArrayList<>();

            try {
                try {
                    JSONObject episodesBySeason = response.getJSONObject("episodes");
                    // Season keys come from names(), so season order follows the order in which
                    // the object returns its keys.
                    JSONArray seasonNumbers = episodesBySeason.names();

                    int seasonIndex = 0;
                    int seasonCounter = 0;
                    // Kept across episodes: an episode without info reuses the previous duration
                    int duration = 0;

                    while (seasonIndex < episodesBySeason.length()) {
                        // 1-based position of the season in that order, stored on each episode
                        // alongside the season number the server reports.
                        seasonCounter++;
                        String number = seasonNumbers.getString(seasonIndex);
                        JSONArray seasonEpisodes = episodesBySeason.getJSONArray(number);
                        // The key is parsed as the season id, so a non-numeric key fails the whole
                        // inner block. The episode count is passed twice.
                        seasonsData.add(new Season(Integer.parseInt(number), seasonEpisodes.length(), seasonEpisodes.length(), number));

                        for (int j = 0; j < seasonEpisodes.length(); j++) {
                            JSONObject episode = seasonEpisodes.getJSONObject(j);

                            String movImage = "";
                            String resolution = "";
                            String durationString = "";

                            String airDate = "";
                            String plot = "";
                            int videoWidth = 0;

                            try {
                                // Fields are read in order, and any failure, such as a missing
                                // video object, resets all the strings and videoWidth. duration
                                // keeps whatever was read before the failure, so an episode
                                // without video still gets its own duration_secs.
                                JSONObject episodeInfo = episode.getJSONObject("info");

                                duration = JsonUtils.getInt(episodeInfo, "duration_secs");

                                movImage = JsonUtils.getString(episodeInfo, "movie_image");

                                durationString = JsonUtils.getString(episodeInfo, "duration");
                                airDate = JsonUtils.getString(episodeInfo, "releasedate");
                                plot = JsonUtils.getString(episodeInfo, "plot");

                                JSONObject video = episodeInfo.getJSONObject("video");

                                int width = JsonUtils.getInt(video, "width");
                                int height = JsonUtils.getInt(video, "height");

                                videoWidth = width;

                                // Built as width x height, for example 1920 and 1080 give
                                // "1920x1080", or "0x0" if both read as 0.
                                resolution = width + "x" + height;

                            } catch (Exception ignored) {
                                movImage = "";
                                durationString = "";
                                airDate = "";
                                resolution = "";
                                plot = "";
                                videoWidth = 0;
                            }

                            String title = JsonUtils.getString(episode, "title");
                            String ext = JsonUtils.getString(episode, "container_extension");
                            String episodeId = JsonUtils.getString(episode, "id");
                            int episodeNum = JsonUtils.getInt(episode, "episode_num");
                            int seasonNumber = JsonUtils.getInt(episode, "season");

                            episodes.add(new Episode(episodeId, episodeNum, seasonNumber, seasonCounter, title, ext, movImage, duration, durationString, airDate, resolution, plot, videoWidth));
                        }
                        seasonIndex = seasonIndex + 1;
                    }

                    // Each season's offset is the number of episodes in the seasons before it
                    for (int i = 0; i < seasonsData.size(); i++) {
                        if (i == 0) {
                            // Each rebuilt Season keeps the id, getEpisode_num and title, and
                            // swaps the third argument for its offset. For seasons of 10, 8 and 12
                            // episodes the offsets are 0, 10 and 18.
                            seasons.add(new Season(seasonsData.get(i).getId(), seasonsData.get(i).getEpisode_num(), 0, seasonsData.get(i).getTitle()));
                        } else {
                            int k = 0;
                            // Sums counts from scratch for each season, which is quadratic in the
                            // number of seasons.
                            for (int f = 0; f < i; f++) {
                                k += seasonsData.get(f).getEpisode_count();
                            }

                            seasons.add(new Season(seasonsData.get(i).getId(), seasonsData.get(i).getEpisode_num(), k, seasonsData.get(i).getTitle()));
                        }
                    }

                    // Published before the adapter and spinner are set, so these static lists are
                    // already current when the UI updates.
                    SeriesInfoActivity.seasons = seasons;
                    SeriesInfoActivity.episodes = episodes;

                    episodeAdapter.setEpisodes(episodes, isNextEpisode);

                    List<String> seasonNames = new ArrayList<>();

                    for (Season season : seasons) {
                        // Uses the raw season key as the title, so key "1" produces "1. " followed
                        // by the localized season label.
                        seasonNames.add(season.title + ". " + context.getString(R.string.seriesinfo_season_title));
                    }

                    String[] items = seasonNames.toArray(new String[seasonNames.size()]);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_selected, items);

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinEpisodes.setAdapter(adapter);
                } catch (Exception e) {
                    Log.d("TESTO-X", " +++");
                    e.printStackTrace();
                    spinEpisodes.setVisibility(View.GONE);
                    listSwapButton.setVisibility(View.GONE);
                }

                // Read outside the inner try, so details still load when episode parsing fails. A
                // missing info object goes to the outer catch, which shows the content without
                // details.
                JSONObject info = response.getJSONObject("info");
                SeriesInfoActivity.populateDetails(context,
                        JsonUtils.getString(info, "name"),
                        JsonUtils.getArray(info, "backdrop_path"),
                        JsonUtils.getString(info, "rating"),
                        JsonUtils.getString(info, "releaseDate"),
                        JsonUtils.getString(info, "genre"),
                        JsonUtils.getString(info, "director"),
                        JsonUtils.getString(info, "cast"),
                        JsonUtils.getString(info, "plot"),
                        JsonUtils.getString(info, "youtube_trailer")
                );

                SeriesInfoActivity.showContent();
            } catch (Exception ignored) {
                SeriesInfoActivity.showContent();
            }


        }, error -> SeriesInfoActivity.showContent()));
    }

    /**
     * Host is used as stored and must end with '/', since "player_api.php?" is appended directly;
     * credentials are appended URL-encoded. All request actions extend this base with "&action=".
     */
    public String buildApiUrl(Context context) {
        // Called by every request method, so each request reads the current Host, Username and
        // Password at the moment it is queued.
        settings = PrefsManager.getInstance(context);
        String url = settings.getString("Host") + "player_api.php?";
        url += "username=" + Uri.encode(settings.getString("Username"));
        url += "&password=" + Uri.encode(settings.getString("Password"));
        return url;
    }

}
