package com.valbelor.xtremeplay.pro.Models;

/**
 * A programme element of the XMLTV guide; start and stop are kept as the file writes them
 * (yyyyMMddHHmmss and a zone suffix).
 */
public class Programme {
    private final String channel;
    private final String start;
    private final String stop;
    private final String title;

    public Programme(String channel, String start, String stop, String title) {
        this.channel = channel;
        this.start = start;
        this.stop = stop;
        this.title = title;
    }

    public String getChannel() {
        return channel;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getTitle() {
        return title;
    }
}
