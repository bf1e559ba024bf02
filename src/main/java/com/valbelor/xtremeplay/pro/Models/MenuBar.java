package com.valbelor.xtremeplay.pro.Models;

public class MenuBar {
    private final int icon;
    private final int id;
    private final String title;

    public MenuBar(int icon, int id, String title) {
        this.icon = icon;
        this.id = id;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }
}
