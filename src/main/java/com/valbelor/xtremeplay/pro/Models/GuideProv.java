package com.valbelor.xtremeplay.pro.Models;

/**
 * A guide source: url is fetched and saved under file in StoreConfig.filesDir.
 */
public class GuideProv {
    private final String name;
    private final String url;
    private final String file;

    public GuideProv(String name, String url, String file) {
        this.name = name;
        this.url = url;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
