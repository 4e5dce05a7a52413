/*
 * A bean for one system notice: title, publish time, photo and body, all kept as the strings
 * received. publishtime is not parsed here, so its format is whatever the reply sent.
 */
package com.cyvidor.hongdapay.models;

/**
 * A system notice from systeminfo. publishphoto is an image URL and may be empty.
 */
public class SystemNotify {
    private String title;
    private String publishtime;
    /**
     * Check for null as well as empty before loading it, because a field that is never set stays
     * null.
     */
    private String publishphoto;
    private String publishcontent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getPublishphoto() {
        return publishphoto;
    }

    public void setPublishphoto(String publishphoto) {
        this.publishphoto = publishphoto;
    }

    public String getPublishcontent() {
        return publishcontent;
    }

    public void setPublishcontent(String publishcontent) {
        this.publishcontent = publishcontent;
    }
}
