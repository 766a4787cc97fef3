/*
 * Turns a sound key into a raw resource id. It reads the global config JSON, puts the configured
 * sound prefix in front of the key, and looks up the resulting name by reflection on the raw
 * resource class.
 */
package com.syvovik.queqboard.services;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.R;

import java.lang.reflect.Field;

public class SoundThaiHuawei {
    public static int getSoundData(String key) {
        return getSoundRes(key);
    }

    public static int getSoundRes(String key){
        String data = GlobalVar.getConfigData();
        M_Config m_config = new Gson().fromJson(data, M_Config.class);
        // For example, prefix "th_" and key "call" give the field name "th_call".
        String configKey = m_config.getSound_prefix() + key;
        return getRawId(configKey, R.raw.class);
    }


    // Resolves a raw resource id by its field name, falling back to R.raw.none when not found.
    public static int getRawId(String resName, Class<?> rClass) {
        int id = R.raw.none;
        try {
            Field field = rClass.getDeclaredField(resName);
            // The fields of the raw resource class are static, so the object passed to getInt is
            // ignored.
            id = field.getInt(field);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
