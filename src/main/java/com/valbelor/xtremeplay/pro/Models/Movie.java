package com.valbelor.xtremeplay.pro.Models;

/**
 * A movie or a series in a list; for a series stream_id holds the series id, stream_icon the
 * cover, added the last_modified time and container_extension is empty.
 */
public class Movie {
    private final String name;
    private final int stream_id;
    private final String stream_icon;
    private final String category_id;
    private final String container_extension;
    private final String rating;
    private final String added;

    public Movie(String name, int stream_id, String stream_icon, String category_id, String container_extension, String rating, String added) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.category_id = category_id;
        this.container_extension = container_extension;
        this.rating = rating;
        this.added = added;
    }

    public String getName() {
        return name;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getRating() {
        return rating;
    }

    public String getAdded() {
        return added;
    }
}
