package com.valbelor.xtremeplay.pro.Models;

public class Episode {
    private final String id;
    private final int episode_num;
    /**
     * The episode's own "season" value, which SeriesInfoActivity.showSeason compares with
     * Season.id.
     */
    public final int season;
    /**
     * 1-based position of the season in the response, not the season number.
     */
    private final int season_index;
    private final String title;
    private final String container_extension;
    private final String movie_image;
    private final int duration_secs;
    private final String duration;
    private final String releasedate;
    private final String resolution;
    private final String plot;
    private final int video_width;

    public Episode(String id, int episode_num, int season, int season_index, String title, String container_extension, String movie_image, int duration_secs, String duration, String releasedate, String resolution, String plot, int video_width) {
        this.id = id;
        this.episode_num = episode_num;
        this.season = season;
        this.season_index = season_index;
        this.title = title;
        this.container_extension = container_extension;
        this.movie_image = movie_image;
        this.duration_secs = duration_secs;
        this.duration = duration;
        this.releasedate = releasedate;
        this.resolution = resolution;
        this.plot = plot;
        this.video_width = video_width;
    }

    public String getId() {
        return id;
    }

    public int getEpisode_num() {
        return episode_num;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public String getDuration() {
        return duration;
    }

    public String getReleasedate() {
        return releasedate;
    }
}
