package com.valbelor.xtremeplay.pro.Models;

public class Channel {
    private final String name;
    private final int stream_id;
    private final String stream_icon;
    private final String category_id;
    private final String epg_channel_id;
    private final int tv_archive;
    private final int tv_archive_duration;

    public Channel(String name, int stream_id, String stream_icon, String category_id, String epg_channel_id, int tv_archive, int tv_archive_duration) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.category_id = category_id;
        this.epg_channel_id = epg_channel_id;
        this.tv_archive = tv_archive;
        this.tv_archive_duration = tv_archive_duration;
    }

    /**
     * A saved favourite: it has no category, so category_id stays null.
     */
    public Channel(String name, int stream_id, String stream_icon, String epg_channel_id) {
        this(name, stream_id, stream_icon, null, epg_channel_id, 0, 0);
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

    public String getEpg_channel_id() {
        return epg_channel_id;
    }
}
