/*
 * Mutable bean for one gift pack, filled through its setters and read back through its getters.
 * Nothing is validated or defaulted, so unset strings stay null and isGot stays 0, which reads as
 * unclaimed.
 */
package com.mellevia.sdk.moduel.floatview;

/**
 * One gift pack in the gift list. isGot != 0 means claimed.
 */
public class GiftModel {

    private String id;

    private String title;

    private String summary;

    private int isGot;

    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getIsGot() {
        return isGot;
    }

    public void setIsGot(int isGot) {
        this.isGot = isGot;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
