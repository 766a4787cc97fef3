/*
 * Turns an announcement into an ordered list of clip keys and plays them one after another with
 * MediaPlayer. Each key becomes a raw resource id through SoundEnglishHuawei, using the configured
 * sound prefix. The announcing constructor fills textCallList and starts the blink on the host
 * activity. play() releases the current player and creates one for the clip at currentPosition.
 * Each completed clip calls nextSong, which either plays the next clip or, past the last one,
 * rewinds, notifies the stop listener and may stop the blink.
 */
package com.syvovik.queqboard.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.M_Announce;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.ActivityShowQueue;

import java.util.ArrayList;

public class Sound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Kept so that nextSong can check the announced text against the activity's queueNumberSound
     * when the sequence ends.
     */
    private M_Announce mAnnounce2;
    /**
     * Clip keys in playback order, indexed by currentPosition; the context-only constructor leaves
     * it empty.
     */
    private ArrayList<String> textCallList = new ArrayList<>();
    private final String call_number = "call_number";
    private final String call_counter = "call_counterservice";
    private final String call_krub = "call_krub";
    boolean isPrepared = false;

    public Sound(Context context){
        this.context = context;
    }

    /**
     * Builds the clip sequence in this order: call_number when use_call is set, then each
     * character of the announce text with spaces removed and lowercased, then
     * call_counterservice, the counter number as one entry, and call_krub.
     */
    public Sound(Context context, M_Announce mAnnounce) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();
        mAnnounce2 = mAnnounce;

        String configData =  GlobalVar.getConfigData();

        ConfigData config = new ConfigData();
        M_Config mConfigg = config.getConfig(configData);

        if(mAnnounce!= null){
            ((ActivityShowQueue) context).startBlink(mAnnounce2.getAnnounce_text());
            // Example: text "A 12" becomes "A12", and split("") yields "A", "1", "2", plus a
            // leading empty string on older Android; empty elements are skipped below.
            String[] txtSplit = mAnnounce.getAnnounce_text().replace(" ", "").split("");
            textCallList.clear();

             if (mConfigg.isUse_call()) {
                textCallList.add(call_number);
             }
            for (int i = 0; i < txtSplit.length; i++) {
                if (!txtSplit[i].isEmpty()) {
                    textCallList.add(txtSplit[i].toLowerCase());
                }
            }
            textCallList.add(call_counter);
            // The counter number stays one key, so with use_call set, text "A 12" and counter 3
            // give call_number, a, 1, 2, call_counterservice, 3, call_krub.
            textCallList.add(String.valueOf(mAnnounce.getCounter_no()));
            textCallList.add(call_krub);
        }
    }
    public void stop(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            synchronized (this){
                isPrepared = false;
            }
        }
    }
    /**
     * Stops and releases the current player, then replaces it, so the field always points to the
     * player for the clip at currentPosition.
     */
    public void play() {
        if (mediaPlayer != null) {
            if(mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }

            String configData =  GlobalVar.getConfigData();
            // The config is parsed again on every clip, but its prefix is used here only for the
            // log line; SoundEnglishHuawei reads it on its own.
            M_Config mConfig = new Gson().fromJson(configData, M_Config.class);

            Log.d("mediaPlayer","getAnnounce_text: " + mConfig.getSound_prefix() + textCallList.get(currentPosition));
            mediaPlayer = MediaPlayer.create(context, SoundEnglishHuawei.getSoundData(textCallList.get(currentPosition)));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } else {
            // Without a player, from the context-only constructor, one is created and play() runs
            // again, now taking the first branch.
            mediaPlayer = new MediaPlayer();
            play();
        }
    }




    /**
     * Static, so it is shared by every Sound instance; it is set in onPrepared and cleared when a
     * sequence ends.
     */
    private static boolean isPlay = false;
    public static boolean isPlay() {
        return isPlay;
    }
    private int currentPosition = 0;

    /**
     * Past the last key this rewinds to 0 and calls the stop listener, so setStopListener must
     * have been called before the sequence ends.
     */
    public void nextSong() {
        currentPosition++;
        if (currentPosition >= textCallList.size()) {
            currentPosition = 0;
            mediaPlayer.stop();
            isPlay = false;
            mOnStopListener.onStop(true);
            if (mAnnounce2.getAnnounce_text() == ((ActivityShowQueue) context).queueNumberSound){
                ((ActivityShowQueue)context).stopBlink();
            }
        } else {
            play();
        }
    }
    public OnSoundEndListener mOnStopListener;

    public interface OnSoundEndListener {
        void onStop(boolean complete);
    }

    public void setStopListener(OnSoundEndListener listener) {
        mOnStopListener = listener;
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        isPlay = true;
        mediaPlayer.start();

    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion drives the chain: each finished clip moves on to the next one through
        // nextSong.
        System.gc();
        nextSong();
        mediaPlayer.release();
    }
}
