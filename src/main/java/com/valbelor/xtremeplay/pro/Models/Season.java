package com.valbelor.xtremeplay.pro.Models;

public class Season {
    /**
     * The season number, matched against Episode.season.
     */
    public final int id;
    private final int episode_num;
    private final int episode_count;
    public final String title;

    public Season(int id, int episode_num, int episode_count, String title) {
        this.id = id;
        this.episode_num = episode_num;
        this.episode_count = episode_count;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getEpisode_num() {
        return episode_num;
    }

    public int getEpisode_count() {
        return episode_count;
    }

    public String getTitle() {
        return title;
    }
}
