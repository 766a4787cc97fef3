package com.syvovik.queqboard.services;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.R;

import java.lang.reflect.Field;

public class SoundHuawei {

    public static int getSoundData(String item){

        return getSoundRes(item);

    }

    /**
     * Same lookup as SoundEnglishHuawei: sound_prefix from the config plus item names the R.raw
     * field.
     */
    public static int getSoundRes(String item){

        String configData =  GlobalVar.getConfigData();
        M_Config mConfig = new Gson().fromJson(configData, M_Config.class);


        return getRawId(mConfig.getSound_prefix() + item, R.raw.class);
    }


    /**
     * Resolves a static field of clazz by name, so the getInt argument is ignored. Any failure
     * returns R.raw.none.
     */
    public static int getRawId(String soundName, Class<?> clazz) {
        try{
            Field idField = clazz.getDeclaredField(soundName);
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
