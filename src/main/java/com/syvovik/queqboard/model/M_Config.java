/*
 * Holds theme colours and call settings that Gson fills by field name from a JSON configuration
 * string. ConfigData.getConfig parses it, checks the colour strings, and writes the outcome into
 * success and, on failure, result_message. ColorDesign.getSoundRes reads sound_prefix to build a
 * raw resource name. The @Expose marks only change Gson's behaviour when the Gson instance is
 * built to require them; the shown callers use a plain new Gson(), which maps every field either
 * way.
 */
package com.syvovik.queqboard.model;

import com.google.gson.annotations.Expose;

public class M_Config {

    /**
     * When this is null, ConfigData checks a fixed default colour instead, so a missing background
     * passes validation but stays null here.
     */
    @Expose
    private String service_bg;
    @Expose
    private String service_queue_color;
    @Expose
    private String service_name_color;
    @Expose
    private String queue_title_color;
    @Expose
    private String title_queue_text1_color;
    @Expose
    private String title_queue_text2_color;
    @Expose
    private String title_service_color;
    /**
     * Joined in front of a sound number to form an R.raw field name, e.g. prefix "s" and number
     * "12" look up R.raw.s12.
     */
    @Expose
    private String sound_prefix;
    @Expose
    private boolean use_call;
    /**
     * ConfigData sets this only when validation fails, so on success any value from the JSON is
     * left as it was.
     */
    @Expose
    private String result_message;
    /**
     * Overwritten by ConfigData after every parse, so a value supplied in the JSON never survives.
     */
    @Expose
    private boolean success;
    @Expose
    private String current_queue;
    @Expose
    private String last_queue;
    @Expose
    private boolean fix_queue_number;

    public String getService_bg() {
        return service_bg;
    }

    public void setService_bg(String service_bg) {
        this.service_bg = service_bg;
    }

    public String getService_queue_color() {
        return service_queue_color;
    }

    public void setService_queue_color(String service_queue_color) {
        this.service_queue_color = service_queue_color;
    }

    public String getService_name_color() {
        return service_name_color;
    }

    public void setService_name_color(String service_name_color) {
        this.service_name_color = service_name_color;
    }

    public String getQueue_title_color() {
        return queue_title_color;
    }

    public void setQueue_title_color(String queue_title_color) {
        this.queue_title_color = queue_title_color;
    }

    public String getSound_prefix() {
        return sound_prefix;
    }

    public void setSound_prefix(String sound_prefix) {
        this.sound_prefix = sound_prefix;
    }

    public boolean isUse_call() {
        return use_call;
    }

    public void setUse_call(boolean use_call) {
        this.use_call = use_call;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCurrent_queue() {
        return current_queue;
    }

    public void setCurrent_queue(String current_queue) {
        this.current_queue = current_queue;
    }

    public String getLast_queue() {
        return last_queue;
    }

    public void setLast_queue(String last_queue) {
        this.last_queue = last_queue;
    }

    public boolean getFix_queue_number() {
        return fix_queue_number;
    }

    public void setFix_queue_number(boolean fix_queue_number) {
        this.fix_queue_number = fix_queue_number;
    }

    public String getTitle_queue_text1_color() {
        return title_queue_text1_color;
    }

    public void setTitle_queue_text1_color(String title_queue_text1_color) {
        this.title_queue_text1_color = title_queue_text1_color;
    }

    public String getTitle_queue_text2_color() {
        return title_queue_text2_color;
    }

    public void setTitle_queue_text2_color(String title_queue_text2_color) {
        this.title_queue_text2_color = title_queue_text2_color;
    }

    public String getTitle_service_color() {
        return title_service_color;
    }

    public void setTitle_service_color(String title_service_color) {
        this.title_service_color = title_service_color;
    }
}
