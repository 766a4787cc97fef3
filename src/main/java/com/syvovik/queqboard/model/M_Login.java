/*
 * Serializable login result that adds session and site details to the status fields inherited from
 * M_Result. These details are the user token, the user and counter identifiers, the location and
 * printer details, and the queue line list kept as one unparsed string.
 */
package com.syvovik.queqboard.model;

import java.io.Serializable;

public class M_Login extends M_Result implements Serializable {
    private String user_token;
    private int user_type;
    private int counter_no;
    private String location_name;
    private String printer_logo_url;
    private String printer_text;
    private String queueline_list;
    /**
     * Runs only M_Result's constructor, so any defaults set there apply to a fresh login result.
     */
    public M_Login(){
        super();
    }
    public int getCounter_no() {
        return counter_no;
    }
    public void setCounter_no(int counter_no) {
        this.counter_no = counter_no;
    }
    public String getLocation_name() {
        return location_name;
    }
    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
    public String getPrinter_logo_url() {
        return printer_logo_url;
    }
    public void setPrinter_logo_url(String printer_logo_url) {
        this.printer_logo_url = printer_logo_url;
    }
    public String getPrinter_text() {
        return printer_text;
    }
    public void setPrinter_text(String printer_text) {
        this.printer_text = printer_text;
    }
    public String getQueueline_list() {
        return queueline_list;
    }
    public void setQueueline_list(String queueline_list) {
        this.queueline_list = queueline_list;
    }
    public String getUser_token() {
        return user_token;
    }
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
    public int getUser_type() {
        return user_type;
    }
    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

}
