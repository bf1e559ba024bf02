package com.valbelor.xtremeplay.pro.Models;

/**
 * A saved login, stored and read back as JSON by Gson under these field names.
 */
public class Past {
    private String host;
    private String username;
    private String password;
    private String date;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
