/*
 * A plain bean for a service window listing: logo, name and description strings, plus an update
 * time.
 */
package com.cyvidor.hongdapay.models;

/**
 * A service window entry. updateTime is in milliseconds since the epoch.
 */
public class ServiceWindow {
    private String logo;
    private String name;
    private String description;
    /**
     * A long rather than an int, because epoch milliseconds overflow an int; the value is 0 until
     * set.
     */
    private long updateTime;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
