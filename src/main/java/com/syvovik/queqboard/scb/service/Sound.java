/*
 * Turns one queue call into an ordered list of sound keys and plays them one clip at a time, with
 * each clip's end starting the next. The constructor builds textCallList from the call and the
 * GlobalVar settings. play() resolves the key at currentPosition to a raw resource through
 * SoundSuffixes and starts it: on API 24 and above with a fresh ExoPlayer per clip, below that
 * with a fresh MediaPlayer. Both end callbacks lead to nextSong(), which advances currentPosition
 * and, after the last key, rewinds to zero and reports onStop(true). Callers construct the object,
 * set the stop listener, then call play() once.
 */
package com.syvovik.queqboard.scb.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.syvovik.queqboard.scb.helper.RoomHelper;
import com.syvovik.queqboard.scb.model.M_Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Sound implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, Player.EventListener {
    private static final String TAG = "Sound";
    private DataSource.Factory dataSourceFactory;
    /**
     * Ordered sound keys for one call; play() reads the element at currentPosition, so the list
     * must be non-empty before play() is called.
     */
    private ArrayList<String> textCallList;
    /**
     * Index of the key now playing; only nextSong() moves it, and it returns to zero after the
     * last key.
     */
    private int currentPosition = 0;
    private MediaPlayer mediaPlayer;
    private OnSoundEndListener mOnStopListener;
    /**
     * Built anew for each clip on API 24 and above, and set to null once that clip ends.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Filled from the settings string of the first getSoundRoomType call and reused afterwards.
     */
    private Map<String, String> soundRoomTypeMapping;
    private Context context;
    /**
     * Added to keys when the voice setting contains "2020", selecting the Thai-named clips.
     */
    private final String thailand = "_th";

    public Sound(Context context, M_Call mCall) {
        this.textCallList = new ArrayList<>();
        this.context = context;
        this.dataSourceFactory =
                new DefaultDataSourceFactory(
                        context,
                        Util.getUserAgent(context, "BOARD"));

        // Created up front so the pre-API-24 branch of play() has a player to release before its
        // first clip.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        // With a null call nothing is queued, and a later play() would fail reading index 0.
        if (mCall != null) {
            String number = mCall.getQ_no();
            String noSpaceNumber = number.replace(" ", "");
            // Each element of this array becomes one spoken character in the loop below.
            String[] textSplitByLetter = noSpaceNumber.split("");
            String suffix = "";
            textCallList.clear();
            Log.d(TAG, "Call : " + mCall.toString());

            // return sound room type
            String soundRoomType;
            // A non-zero r_id is looked up in the room sound string; an empty room string means no
            // room sound. A zero r_id falls back to s_id in the department string.
            if (mCall.getR_id() != 0) {
                if (GlobalVar.INSTANCE.getSound_room().equals("")) {
                    soundRoomType = null;
                } else {
                    soundRoomType = getSoundRoomType(String.valueOf(mCall.getR_id()), GlobalVar.INSTANCE.getSound_room());
                }
            } else {
                soundRoomType = getSoundRoomType(String.valueOf(mCall.getS_id()), GlobalVar.INSTANCE.getSound_department());
            }
            // For example "man2020" sets the suffix to "_th", while "men2018" leaves it empty.
            if (GlobalVar.INSTANCE.getSound().contains("2020")) {
                suffix = thailand;
            }

            // soundRoomType
            if (soundRoomType != null && soundRoomType.equalsIgnoreCase("to")) {
                textCallList.add("zz_to");
            } else {
                // number
                textCallList.add("zz_invite_number" + suffix);
            }

            // number after convert
            for (int i = 0; i < textSplitByLetter.length; i++) {
                // Trace: q_no "A 12" becomes "A12" and yields "a", "1", "2" without a suffix, or
                // "zz_a_th", "zz_1_th", "zz_2_th" with it.
                if (suffix.isEmpty()) {
                    textCallList.add(textSplitByLetter[i].toLowerCase());
                } else {
                    textCallList.add("zz_" + textSplitByLetter[i].toLowerCase() + suffix);
                }
            }

            //noinspection ConstantConditions
            Log.d(TAG, "soundRoomType : " + soundRoomType);
            // A mapped room sound is queued exactly as written, "to" included; only when none
            // exists does the room_type setting choose the phrase.
            if (soundRoomType != null) {
                textCallList.add(soundRoomType);
            } else if ((GlobalVar.INSTANCE.getRoom_type().equals("lane"))
                    || (GlobalVar.INSTANCE.getRoom_type().equals("blank"))) {
                if (suffix.isEmpty()) {
                    textCallList.add("zz_at_service");
                } else {
                    textCallList.add("zz_service_channel" + suffix);
                }
            } else if (GlobalVar.INSTANCE.getRoom_type().equals("blank")) {
                int serviceType;
                switch (GlobalVar.INSTANCE.getSound()) {
                    case "men2018":
                        serviceType = 0;
                        break;
                    case "women2018":
                        serviceType = 1;
                        break;
                    case "woman2019":
                        serviceType = 2;
                        break;
                    case "man2019":
                        serviceType = 3;
                        break;
                    case "man2020":
                        serviceType = 4;
                        break;
                    default:
                        serviceType = -1;
                        break;
                }
                switch (serviceType) {
                    case 0:
                    case 1:
                        textCallList.add("zz_at_service");
                        break;
                    case 2:
                    case 3:
                        textCallList.add("zz_at_service_channel");
                        break;
                    case 4:
                        textCallList.add("zz_at_service_channel_th");
                        break;
                    default:
                        textCallList.add("zz_channel_services");
                }
            } else {
                if (suffix.isEmpty()) {
                    textCallList.add("zz_at_examination_room");
                } else {
                    textCallList.add("zz_at_examination_room" + suffix);
                }
            }

            // call_room function
            if (GlobalVar.INSTANCE.getShow_room_no().equalsIgnoreCase("true")) {
                // room
                String[] roomNumberSplit = RoomHelper.Companion.findRoomNumberInArray(mCall.getRoom());

                Log.d(TAG, "roomNumberSplit:" + Arrays.toString(roomNumberSplit));

                // Elements are rewritten in place so room digits match the other suffixed keys,
                // e.g. "5" becomes "zz_5_th".
                if (!suffix.isEmpty()) {
                    for (int i = 0; i < roomNumberSplit.length; i++) {
                        roomNumberSplit[i] = "zz_" + roomNumberSplit[i] + suffix;
                    }
                }

                textCallList.addAll(Arrays.asList(roomNumberSplit));
            }

            // ka/krub/sir
            if (GlobalVar.INSTANCE.getSound().contains("women") || GlobalVar.INSTANCE.getSound().contains("woman")) {
                textCallList.add("zz_ka");
            } else {
                if (suffix.isEmpty()) {
                    textCallList.add("zz_krub");
                } else {
                    // suffix thailand for thai language
                    textCallList.add("zz_sir" + suffix);
                }
            }
        }
    }

    @Nullable
    private String getSoundRoomType(String value, String soundRoom) {
        if (soundRoomTypeMapping == null) {
            soundRoomTypeMapping = new HashMap<>();
            String[] keyValues = soundRoom.split("/");
            for (String keyValue : keyValues) {
                String[] sKV = keyValue.split("-");
                // Entries without exactly one "-" are dropped, so "3" or "3-a-b" add nothing.
                if (sKV.length == 2) {
                    soundRoomTypeMapping.put(sKV[0], sKV[1]);
                }
            }
        }
        // Returns null for an id with no entry, which the constructor treats as no room sound.
        return soundRoomTypeMapping.get(value);
    }

    public void play() {
        int soundSelect;
        // Maps the voice setting to the voice name SoundSuffixes expects; any unlisted setting
        // falls through to the "women" voice.
        switch (GlobalVar.INSTANCE.getSound()) {
            case "men2018":
                soundSelect = 0;
                break;
            case "women2018":
                soundSelect = 1;
                break;
            case "woman2019":
                soundSelect = 2;
                break;
            case "man2019":
                soundSelect = 3;
                break;
            case "woman2019_aor":
                soundSelect = 4;
                break;
            case "man2020":
                soundSelect = 5;
                break;
            default:
                soundSelect = -1;
                break;
        }
        int sound;
        switch (soundSelect) {
            case 0:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "men");
                break;
            case 1:
            default:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "women");
                break;
            case 2:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "women2019");
                break;
            case 3:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "men2019");
                break;
            case 4:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "woman2019_aor");
                break;
            case 5:
                sound = SoundSuffixes.Companion.getSoundRes(textCallList.get(currentPosition), "man2020");
                break;
        }

        // API 24 and above use ExoPlayer; older versions use MediaPlayer, each giving its end
        // callback to this object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(
                                    RawResourceDataSource.buildRawResourceUri(sound)));
            // A new player per clip; onPlayerStateChanged releases it when the clip ends.
            simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
            simpleExoPlayer.addListener(this);
            simpleExoPlayer.prepare(mediaSource);
            // Playback starts on its own once preparation finishes, so no separate start call is
            // made.
            simpleExoPlayer.setPlayWhenReady(true);
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // The previous clip's player is released before MediaPlayer.create builds one for
                // the new resource.
                mediaPlayer.release();
                this.mediaPlayer = MediaPlayer.create(context, sound);
                this.mediaPlayer.setOnPreparedListener(Sound.this);
                this.mediaPlayer.setOnCompletionListener(Sound.this);
            } else {
                // With no player, a blank one is made and play() re-enters, which then takes the
                // release-and-create path above.
                this.mediaPlayer = new MediaPlayer();
                play();
            }
        }
    }

    private void nextSong() {
        currentPosition++;
        // After the last key the index is reset, so a later play() starts the same call again from
        // its first key.
        if (currentPosition >= textCallList.size()) {
            currentPosition = 0;
            mediaPlayer.stop();
            // There is no null check here, so setStopListener must be called before playback
            // reaches the last key.
            mOnStopListener.onStop(true);
        } else {
            play();
        }
    }

    public void setStopListener(OnSoundEndListener listener) {
        mOnStopListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ended state matters. The finished player is released and cleared before
        // nextSong() builds the next one.
        if (playbackState == Player.STATE_ENDED) {
            simpleExoPlayer.release();
            simpleExoPlayer.stop();
            simpleExoPlayer = null;
            System.gc();
            nextSong();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Pre-API-24 path: each clip's completion advances to the next key.
        System.gc();
        nextSong();
    }

    /**
     * Receives true once every queued key has been played.
     */
    public interface OnSoundEndListener {
        void onStop(boolean stop);
    }
}
