/*
 * Resolves a clip key to a raw resource id by reflection, looking up the R.raw field named
 * "th_amway_" plus the key. Any lookup failure falls back to R.raw.none.
 */
package com.syvovik.queqboard.services;

import com.syvovik.queqboard.scb.R;

import java.lang.reflect.Field;

public class SoundAmway {

    public static int getSoundData(String item){

        return getSoundRes(item);

    }

    public static int getSoundRes(String item){

        String soundID = "th_amway_" + item;

        return getRawId(soundID, R.raw.class);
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
