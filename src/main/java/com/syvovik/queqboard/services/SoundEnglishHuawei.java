/*
 * Resolves a clip key to a raw resource id by reflection. The field name is the configured sound
 * prefix plus the key, so prefix "ja_women_" and key "7_back" look up ja_women_7_back on R.raw. A
 * missing field or any other failure returns R.raw.none.
 */
package com.syvovik.queqboard.services;

import android.util.Log;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.R;

import java.lang.reflect.Field;

public class SoundEnglishHuawei {

    public static int getSoundData(String item){

        return getSoundRes(item);

    }

    public static int getSoundRes(String item){

        String configData =  GlobalVar.getConfigData();
        // The stored config JSON is parsed with Gson on every lookup, so a changed prefix takes
        // effect on the next clip.
        M_Config mConfig = new Gson().fromJson(configData, M_Config.class);
        Log.d("SoundEnglishHuawei",mConfig.getSound_prefix() + item);

        return getRawId(mConfig.getSound_prefix() + item, R.raw.class);
    }


    public static int getRawId(String soundName, Class<?> clazz) {
        try{
            Field idField = clazz.getDeclaredField(soundName);
            // R.raw fields are static, so the object passed to getInt is ignored.
            return idField.getInt(idField);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return R.raw.none;
        } catch (Exception e) {
            e.printStackTrace();
            return R.raw.none;
        }
    }


}
