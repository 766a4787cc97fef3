/*
 * Plays an announcement through ExoPlayer as a chain of raw-resource clips and keeps the host
 * ActivityShowQueue's blinking text in step. play() builds textCallList, the clip keys, and
 * textBlinkList, the text to blink for each clip index. It starts the blink and, if nothing is
 * playing, creates the player and prepares the first clip. On each STATE_ENDED the listener
 * advances itemNumber, updates the blink and prepares the next clip, until the keys run out and
 * stop() releases the player and clears all state. A call to play() during playback only appends
 * to both lists, so those clips play after the current ones.
 */
package com.syvovik.queqboard.services;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.syvovik.queqboard.model.M_Announce;
import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.scb.ActivityShowQueue;

import java.util.ArrayList;

public class SoundExoPlayer {

    /**
     * Index of the clip now playing in textCallList; stop() resets it to 0.
     */
    private int itemNumber = 0;
    private int itemBlinkNumber = 0;
    private ArrayList<String> textCallList = new ArrayList<>();
    /**
     * Parallel to textCallList by index and read with the same itemNumber, but some keys add no
     * entry here.
     */
    private ArrayList<String> textBlinkList = new ArrayList<>();
    private String textBlinkCurent = "";
    private final String call_number = "call_number";
    private final String call_counter = "call_counterservice";
    private final String call_krub = "call_krub";
    private final String call_invite = "call_invite";

    private static final String TAG = "MainActivity";
    private SimpleExoPlayer exoPlayer;
    private MediaSource audioSource;
    private Context context;
    private DataSpec dataSpec;
    /**
     * True from the first play() until stop(); it prevents a second player from being created
     * while one is running.
     */
    public boolean isPlay = false;

    public SoundExoPlayer() {
    }

    String config;
    M_Config config1;

    public void play(M_Announce mAnnounce, Context con) {
        context = con;
        config = GlobalVar.getConfigData();
        // Config is read again on each play(), so prefix and use_call changes apply to the next
        // announcement.
        config1 = new ConfigData().getConfig(config);
        String[] txtSplit = mAnnounce.getAnnounce_text().replace(" ", "").split("");
        // 1 where split("") gives a leading empty element (Android before N), else 0: the index of
        // the first character in txtSplit and txtCounterNo, whose empty elements are skipped.
        int first = "a".split("").length - 1;

       if (config1.isUse_call()) {
            textCallList.add(call_number);
            textBlinkList.add(mAnnounce.getAnnounce_text());
        }

        // i counts positions after spaces are removed, including any leading empty element. So
        // with prefix "ja_women_", text "A77" gives keys a, 7, 7_back.
        for (int i = 0; i < txtSplit.length; i++) {
            if (!txtSplit[i].isEmpty()) {
                // With the "ja_women_" prefix, a key containing "7" gets a "_back" suffix unless
                // it is the second character. Other prefixes use the plain lowercased character.
                if (config1.getSound_prefix().equals("ja_women_")) {
                    if (txtSplit[i].contains("7")) {
                        if (i == first + 1) {
                            textCallList.add(txtSplit[i].toLowerCase());
                            textBlinkList.add(mAnnounce.getAnnounce_text());
                        } else {
                            textCallList.add(txtSplit[i].toLowerCase() + "_back");
                            textBlinkList.add(mAnnounce.getAnnounce_text());
                        }
                    } else {
                        textCallList.add(txtSplit[i].toLowerCase());
                        textBlinkList.add(mAnnounce.getAnnounce_text());
                    }

                } else {
                    textCallList.add(txtSplit[i].toLowerCase());
                    textBlinkList.add(mAnnounce.getAnnounce_text());
                }
            }
        }

        // With the ja_women_ prefix only, call_invite is spoken before call_counterservice;
        // neither key adds a blink entry.
        if (config1.getSound_prefix().equals("ja_women_")) {
            textCallList.add(call_invite);
        }

            textCallList.add(call_counter);

        String[] txtCounterNo = String.valueOf(mAnnounce.getCounter_no()).replace(" ", "").split("");
        // Counter digits follow the same "7" rule but keep the plain key only for the first digit,
        // so a "7" at any later digit becomes "7_back". Other prefixes speak the whole counter
        // number as one key.
        if (config1.getSound_prefix().equals("ja_women_")) {
            // Example with the ja_women_ prefix: counter 17 gives keys 1 then 7_back, and counter
            // 70 gives 7 then 0.
            for (int i = 0; i < txtCounterNo.length; i++) {
                if (!txtCounterNo[i].isEmpty()) {
                    if (txtCounterNo[i].contains("7")) {
                        if (i == first) {
                            textCallList.add(txtCounterNo[i]);
                            textBlinkList.add(mAnnounce.getAnnounce_text());
                        } else {
                            textCallList.add(txtCounterNo[i] + "_back");
                            textBlinkList.add(mAnnounce.getAnnounce_text());
                        }

                    } else {
                        textCallList.add(txtCounterNo[i]);
                        textBlinkList.add(mAnnounce.getAnnounce_text());
                    }
                }
            }
        } else {
            textCallList.add(String.valueOf(mAnnounce.getCounter_no()));
            textBlinkList.add(mAnnounce.getAnnounce_text());
        }

        textCallList.add(call_krub);
        textBlinkList.add(mAnnounce.getAnnounce_text());
        // These two extra entries balance call_invite and call_counterservice. With the ja_women_
        // prefix both lists end at the same length; with other prefixes textBlinkList is one
        // longer, because call_invite is absent.
        textBlinkList.add(mAnnounce.getAnnounce_text());
        textBlinkList.add(mAnnounce.getAnnounce_text());

        // On a fresh sequence itemNumber is 0. When called during playback it re-blinks the text
        // of the clip now playing, not the newly added one.
        textBlinkCurent = textBlinkList.get(itemNumber);
        ((ActivityShowQueue) context).startBlink(textBlinkCurent);

        if (!isPlay) {
            isPlay = true;
            // The event listener attached here drives the whole chain. This one player instance is
            // prepared again for each later clip.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
            exoPlayer.addListener(eventListener);
            // The key is turned into a raw resource id by SoundEnglishHuawei and then into a
            // raw-resource uri for ExoPlayer.
            prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(SoundEnglishHuawei.getSoundData(textCallList.get(itemNumber))));
        }
    }

    /**
     * The source is opened here so that getUri() returns the resolved uri, and closed again before
     * the media source opens it; a failed open is only logged. The factory always hands back this
     * same instance.
     */
    private void prepareExoPlayerFromRawResourceUri(Uri uri) {
        dataSpec = new DataSpec(uri);
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);

        try {
            rawResourceDataSource.open(dataSpec);
            uri = rawResourceDataSource.getUri();
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };

        // With a null event handler and listener, load events of the source are not reported.
        audioSource = new ExtractorMediaSource(uri, factory, new DefaultExtractorsFactory(), null, null);

        exoPlayer.prepare(audioSource);
        // Playback starts as soon as the source is ready; ending that playback reaches STATE_ENDED
        // in the listener.
        exoPlayer.setPlayWhenReady(true);
    }

    private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    break;
                case ExoPlayer.STATE_ENDED:
                    // The player is stopped, not released, so prepareExoPlayerFromRawResourceUri
                    // can prepare the same instance with the next clip.
                    exoPlayer.stop();
                    itemNumber++;

                    if (itemNumber < textCallList.size()) {
                        textBlinkCurent = textBlinkList.get(itemNumber);
                        ((ActivityShowQueue) context).startBlink(textBlinkCurent);
                        prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(SoundEnglishHuawei.getSoundData(textCallList.get(itemNumber))));

                    } else {
                        // After the last clip, stop() releases the player and clears the lists, so
                        // the next play() starts a new sequence.
                        stop();
                    }

                    break;
                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_READY:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.printStackTrace();
            // A playback error ends the whole sequence and drops the clips still queued.
            stop();
        }

        @Override
        public void onPositionDiscontinuity() {
        }


    };

    /**
     * Assumes a player exists, so it must follow a play() that created one; exoPlayer is set to
     * null here.
     */
    public void stop() {
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer = null;
        isPlay = false;
        itemNumber = 0;
        textCallList.clear();
        itemBlinkNumber = 0;
        textBlinkList.clear();
        textBlinkCurent = "";
        ((ActivityShowQueue) context).stopBlink();
        System.gc();
    }

}
