/*
 * Serializable holder for one announcement: its text, a counter number and a language id. Each
 * field has a plain getter and setter pair.
 */
package com.syvovik.queqboard.model;

import java.io.Serializable;

public class M_Announce implements Serializable {
    private String announce_text;
    private int counter_no;
    private int language_id;

    public String getAnnounce_text() {
        return announce_text;
    }

    public void setAnnounce_text(String announce_text) {
        this.announce_text = announce_text;
    }

    public int getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    public int getCounter_no() {
        return counter_no;
    }

    public void setCounter_no(int counter_no) {
        this.counter_no = counter_no;
    }
}
