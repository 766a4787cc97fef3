/*
 * Parses a theme JSON string into M_Config and marks it successful only when every colour it
 * checks can be parsed by Color.parseColor. Otherwise it stores a fixed message in result_message.
 */
package com.syvovik.queqboard.services;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvovik.queqboard.model.M_Config;

public class ConfigData {

    private String mErrorMsg;

    public M_Config getConfig(String configData) {
        M_Config mConfig = null;
        try {
            // Created first so the JsonSyntaxException handler has an object to mark as failed
            // when fromJson throws; a successful parse replaces it.
            mConfig = new M_Config();
            mConfig = new Gson().fromJson(configData, M_Config.class);


            //-------------  Check Config  -------------//
            if (checkColor(mConfig.getService_name_color())
                    && checkColor(mConfig.getService_queue_color())
                    && checkColor(mConfig.getQueue_title_color())
                    && checkColor(mConfig.getService_bg() != null ? mConfig.getService_bg() : "#D73830")
                    && checkColor(mConfig.getTitle_queue_text1_color() != null ? mConfig.getTitle_queue_text1_color() : "#FFFFFF")
                    && checkColor(mConfig.getTitle_queue_text2_color() != null ? mConfig.getTitle_queue_text2_color() : "#FFFFFF")
                    && checkColor(mConfig.getQueue_title_color() != null ? mConfig.getQueue_title_color() : "#FFFFFF")
            ) {

                // Reached only when all seven checks pass, and && stops at the first failing
                // colour. A null background or title text colour is tested as a fixed default and
                // passes, while a null name or queue colour fails because parseColor throws.
                mConfig.setSuccess(true);
            } else {
                mConfig.setSuccess(false);
                mConfig.setResult_message("กรุณาตรวจสอบโค้ดสี");
            }
        } catch (JsonSyntaxException e) {
            mConfig.setSuccess(false);
            mConfig.setResult_message("กรุณาตรวจสอบไฟล์ธีม");
        }
        return mConfig;
    }

    /**
     * Turns any exception from parseColor, including one caused by null or an unknown colour name,
     * into false and logs the offending value.
     */
    private boolean checkColor(String color) {
        boolean result = false;
        try {
            Color.parseColor(color);
            result = true;
        } catch (Exception e) {
            Log.d("checkColor", "checkColor: " + color + ": " + e);
            result = false;
        }
        return result;
    }

    /**
     * Returns mErrorMsg, which nothing in this class assigns; getConfig reports its failures
     * through result_message instead.
     */
    public String errorMsg() {
        return mErrorMsg;
    }
}
