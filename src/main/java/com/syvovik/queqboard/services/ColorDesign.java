/*
 * Maps a sound number to a raw audio resource id. It joins the configured sound prefix with the
 * number and reads the matching R.raw field by reflection.
 */
package com.syvovik.queqboard.services;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.R;

import java.lang.reflect.Field;

public class ColorDesign {

    /**
     * Returns a sound resource id, the same as getSoundRes.
     */
    public static int getSoundData(String soundNumber) {
        return getSoundRes(soundNumber);
    }

    public static int getSoundRes(String soundNumber) {
        String configData = GlobalVar.getConfigData();
        // The stored configuration is parsed again on every call, so a change to it takes effect
        // on the next lookup.
        M_Config mConfig = new Gson().fromJson(configData, M_Config.class);
        return getRawId(mConfig.getSound_prefix() + soundNumber, R.raw.class);
    }

    /**
     * Reads a static int field by name, e.g. "s12" returns the value of R.raw.s12. Any failure,
     * including an unknown name, falls back to R.raw.none.
     */
    public static int getRawId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.raw.none;
    }

}
