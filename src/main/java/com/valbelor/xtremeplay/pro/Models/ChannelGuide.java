package com.valbelor.xtremeplay.pro.Models;

/**
 * A channel element of the XMLTV guide: its id and its first display name.
 */
public class ChannelGuide {
    private final String id;
    private final String displayName;

    public ChannelGuide(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
