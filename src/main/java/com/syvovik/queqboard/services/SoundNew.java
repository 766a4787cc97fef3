/*
 * Plays a spoken queue announcement on Android by chaining short raw audio clips, using one
 * MediaPlayer per token. The constructor turns the queue text and counter number into a list of
 * TEXT token names. playSong asks getMedia for the clip of the token at the current position in
 * the current voice, and onCompletion calls nextSong to move on. nextSong repeats the list maxLoop
 * times, switches once to a second voice when lang_id_2 isn't "0", and finally notifies the
 * OnSoundEndListener. The voice comes from the static lang and lang_2 fields, and checkSoundLang
 * picks one of three position schemes that nextSong and playSong must agree on.
 */
package com.syvovik.queqboard.services;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.syvovik.queqboard.scb.R;

import java.util.ArrayList;

public class SoundNew implements MediaPlayer.OnCompletionListener {
    /**
     * Token names are stored in textList as strings, and getMedia turns them back with
     * TEXT.valueOf. A string in textList therefore maps to a clip only when it matches one of
     * these names exactly.
     */
    private enum TEXT {
        CALL, CALL2, A, B, C, D, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, ZERO,
        CALL_COUNTER_SERVICE, CALL_KAA, TEN, ELEVEN, TWELVE, THIRTEEN,
        FOURTEEN, FIFTEEN, SIXTEEN, SEVENTEEN, EIGHTEEN, NINETEEN,
        TWENTY, TWENTY_ONE, TWENTY_TWO, TWENTY_THREE, TWENTY_FOUR, TWENTY_FIVE, TWENTY_SIX,
        TWENTY_SEVEN, TWENTY_EIGHT, TWENTY_NINE
    }

    /**
     * nextSong calls this once every pass in every configured voice has finished. setStopListener
     * must have set it before then, because nextSong calls it without a null check.
     */
    public interface OnSoundEndListener {
        void onStop();
    }

    public static String lang_id = "2";
    /**
     * Static voice settings are shared by all instances. playSong copies lang into current_lang
     * before each token of the first voice, so a change takes effect from the next clip.
     */
    public static String lang = "TH_SPEED";
    /**
     * A lang_id_2 of "0" means there is no second voice, so nextSong stops after the first voice
     * instead of switching current_lang to lang_2. The default lang_2 "None" matches no branch of
     * getMedia, so every one of its tokens would get R.raw.none.
     */
    public static String lang_id_2 = "0";
    public static String lang_2 = "None";

    public String current_lang_id = "";
    /**
     * Holds the voice used for the clip being chosen, and both checkSoundLang and getMedia read
     * it. It holds lang_2 only while isLangSecond is true.
     */
    public String current_lang = "";
    boolean isPrepared = false;
    /**
     * currentLoop counts finished passes over textList in the current voice. maxLoop is how many
     * passes each voice gets, 1 by default.
     */
    int currentLoop = 0;
    int maxLoop = 1;
    /**
     * Stays 0 until playSong has played the opening CALL of the current voice, then becomes 1, and
     * becomes 2 after the closing CALL2 in the third scheme. nextSong resets it to 0 when a voice
     * ends, so the next voice starts with CALL again.
     */
    int textCallPosition = 0;
    /**
     * In the first and third schemes, 0 is the opening CALL and any n from 1 to textList.size()
     * plays textList[n - 1]. In the TH_SPEED scheme it is a direct index into textList.
     */
    int currentPosition = 0;
    /**
     * Only the TH_BARBQ CALL2 case in getMedia reads this static flag, and both branches there
     * reset it to false.
     */
    public static boolean isOrder = false;

    /**
     * The constructor fills this once and nothing changes it afterwards. It stays empty when the
     * queue text is empty.
     */
    ArrayList<String> textList = new ArrayList<>();
    Activity activity;
    public OnSoundEndListener mOnStopListener;
    /**
     * True while the second voice lang_2 is playing, which stops playSong from resetting
     * current_lang back to lang.
     */
    boolean isLangSecond = false;
    /**
     * This flag is static and shared across instances. The prepared callback in playSong sets it
     * to true, and it goes false when playSong stops a running player or when nextSong ends the
     * announcement.
     */
    public static boolean isPlaying = false;

    /**
     * playSong replaces this with a fresh player for every token, so it refers to the current
     * token's clip, or is null if MediaPlayer.create failed.
     */
    MediaPlayer mediaPlayer;

    /**
     * The player created here only gives the first playSong call something to release; the clips
     * themselves come from getMedia. For example, text "A 12" with counter "3" gives [CALL, A,
     * ONE, TWO, CALL_COUNTER_SERVICE, THREE, CALL_KAA].
     */
    public SoundNew(Activity activity, String text, String text_counter_service) {
        this.activity = activity;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        if (!text.equals("")) {
            // Spaces are removed and the rest is split into single characters. Empty pieces that
            // split("") can yield are skipped below, so each character of the queue text becomes
            // exactly one token.
            String[] txtSplit = text.replace(" ", "").split("");
            textList.clear();
            textList.add("CALL");
            for (int i = 0; i < txtSplit.length; i++) {
                if (!txtSplit[i].isEmpty()) {
                    textList.add(getCounterNo(txtSplit[i]));
                }
            }
            textList.add("CALL_COUNTER_SERVICE");
            // The counter value is mapped whole, so "12" becomes TWELVE here, while the queue text
            // "12" becomes ONE, TWO.
            textList.add(getCounterNo(text_counter_service));
            textList.add("CALL_KAA");
        }
    }

    /**
     * Maps "0" to "29" to their TEXT names and upper-cases anything else, so "b" gives "B".
     * Strings such as "30" or "AB" pass through unchanged and match no TEXT constant. In getMedia,
     * only the TH_SPEED branch catches the resulting valueOf exception and falls back to
     * R.raw.none.
     */
    private String getCounterNo(String counterNo) {
        switch (counterNo) {
            case "0":
                return TEXT.ZERO.name();
            case "1":
                return TEXT.ONE.name();
            case "2":
                return TEXT.TWO.name();
            case "3":
                return TEXT.THREE.name();
            case "4":
                return TEXT.FOUR.name();
            case "5":
                return TEXT.FIVE.name();
            case "6":
                return TEXT.SIX.name();
            case "7":
                return TEXT.SEVEN.name();
            case "8":
                return TEXT.EIGHT.name();
            case "9":
                return TEXT.NINE.name();
            case "10":
                return TEXT.TEN.name();
            case "11":
                return TEXT.ELEVEN.name();
            case "12":
                return TEXT.TWELVE.name();
            case "13":
                return TEXT.THIRTEEN.name();
            case "14":
                return TEXT.FOURTEEN.name();
            case "15":
                return TEXT.FIFTEEN.name();
            case "16":
                return TEXT.SIXTEEN.name();
            case "17":
                return TEXT.SEVENTEEN.name();
            case "18":
                return TEXT.EIGHTEEN.name();
            case "19":
                return TEXT.NINETEEN.name();
            case "20":
                return TEXT.TWENTY.name();
            case "21":
                return TEXT.TWENTY_ONE.name();
            case "22":
                return TEXT.TWENTY_TWO.name();
            case "23":
                return TEXT.TWENTY_THREE.name();
            case "24":
                return TEXT.TWENTY_FOUR.name();
            case "25":
                return TEXT.TWENTY_FIVE.name();
            case "26":
                return TEXT.TWENTY_SIX.name();
            case "27":
                return TEXT.TWENTY_SEVEN.name();
            case "28":
                return TEXT.TWENTY_EIGHT.name();
            case "29":
                return TEXT.TWENTY_NINE.name();
            default:
                return counterNo.toUpperCase();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        System.gc();
        nextSong();
        mp.release();
    }

    /**
     * Stops only the current clip. Positions, loop counters, textCallPosition, isPlaying and
     * current_lang keep their values, and mOnStopListener is not called.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            synchronized (this) {
                isPrepared = false;
            }
        }
    }

    /**
     * Each playSong replaces mediaPlayer with a new player. Looping and volume set through these
     * methods therefore apply only to the clip currently held, not to the tokens that follow.
     */
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    public void setLooping(boolean l) {
        mediaPlayer.setLooping(l);
    }

    public void setVolume(float l, float r) {
        mediaPlayer.setVolume(l, r);
    }

    /**
     * Returns a player for one token in current_lang. For null, empty text or a token with no case
     * in this language, it returns a player of R.raw.none, so the chain still moves on.
     */
    public MediaPlayer getMedia(String text) {

        if (text == null || text.equals("")) {
            return MediaPlayer.create(activity, R.raw.none);
        }
        // Each voice has its own table of clips, and a token without a case leaves the switch and
        // reaches the fallback at the end. For example, in TH the token CALL_KAA plays R.raw.none.
        if(current_lang.equals("TH")){
            switch (TEXT.valueOf(text)){
                case CALL: return MediaPlayer.create(activity, R.raw.call_queq_th);
                case A: return MediaPlayer.create(activity, R.raw.a_th);
                case B: return MediaPlayer.create(activity, R.raw.b_th);
                case C: return MediaPlayer.create(activity, R.raw.c_th);
                case D: return MediaPlayer.create(activity, R.raw.d_th);
                case ONE: return MediaPlayer.create(activity, R.raw.one_th);
                case TWO: return MediaPlayer.create(activity, R.raw.two_th);
                case THREE: return MediaPlayer.create(activity, R.raw.three_th);
                case FOUR: return MediaPlayer.create(activity, R.raw.four_th);
                case FIVE: return MediaPlayer.create(activity, R.raw.five_th);
                case SIX: return MediaPlayer.create(activity, R.raw.six_th);
                case SEVEN: return MediaPlayer.create(activity, R.raw.seven_th);
                case EIGHT: return MediaPlayer.create(activity, R.raw.eight_th);
                case NINE: return MediaPlayer.create(activity, R.raw.nine_th);
                case ZERO: return MediaPlayer.create(activity, R.raw.zero_th);
                case ELEVEN: return MediaPlayer.create(activity, R.raw.eleven_th);
            }
        } else if(current_lang.equals("EN")){
            switch (TEXT.valueOf(text)) {
                case CALL: return MediaPlayer.create(activity, R.raw.call_queq_en);
                case A: return MediaPlayer.create(activity, R.raw.a_en);
                case B: return MediaPlayer.create(activity, R.raw.b_en);
                case C: return MediaPlayer.create(activity, R.raw.c_en);
                case D: return MediaPlayer.create(activity, R.raw.d_en);
                case ONE: return MediaPlayer.create(activity, R.raw.one_en);
                case TWO: return MediaPlayer.create(activity, R.raw.two_en);
                case THREE: return MediaPlayer.create(activity, R.raw.three_en);
                case FOUR: return MediaPlayer.create(activity, R.raw.four_en);
                case FIVE: return MediaPlayer.create(activity, R.raw.five_en);
                case SIX: return MediaPlayer.create(activity, R.raw.six_en);
                case SEVEN: return MediaPlayer.create(activity, R.raw.seven_en);
                case EIGHT: return MediaPlayer.create(activity, R.raw.eight_en);
                case NINE: return MediaPlayer.create(activity, R.raw.nine_en);
                case ZERO: return MediaPlayer.create(activity, R.raw.zero_en);
            }
        } else if(current_lang.equals("TW")){
            switch (TEXT.valueOf(text)) {
                case CALL: return MediaPlayer.create(activity, R.raw.qing);
                case A: return MediaPlayer.create(activity, R.raw.a_cn);
                case B: return MediaPlayer.create(activity, R.raw.b_cn);
                case C: return MediaPlayer.create(activity, R.raw.c_cn);
                case D: return MediaPlayer.create(activity, R.raw.d_cn);
                case ONE: return MediaPlayer.create(activity, R.raw.one_cn);
                case TWO: return MediaPlayer.create(activity, R.raw.two_cn);
                case THREE: return MediaPlayer.create(activity, R.raw.three_cn);
                case FOUR: return MediaPlayer.create(activity, R.raw.four_cn);
                case FIVE: return MediaPlayer.create(activity, R.raw.five_cn);
                case SIX: return MediaPlayer.create(activity, R.raw.six_cn);
                case SEVEN: return MediaPlayer.create(activity, R.raw.seven_cn);
                case EIGHT: return MediaPlayer.create(activity, R.raw.eight_cn);
                case NINE: return MediaPlayer.create(activity, R.raw.nine_cn);
                case ZERO: return MediaPlayer.create(activity, R.raw.zero_cn);
                case CALL2: return MediaPlayer.create(activity, R.raw.hao);
            }
        } else if(current_lang.equals("TH_SPEED")){
            // Only this voice wraps the lookup in try, so a token that isn't a TEXT name, such as
            // "30", returns R.raw.none instead of throwing. It is also the only voice with clips
            // for CALL_COUNTER_SERVICE, CALL_KAA, TEN and TWELVE to TWENTY_NINE.
            try {
                switch (TEXT.valueOf(text)){
                    case CALL: return MediaPlayer.create(activity, R.raw.call_queq_th_speed);
                    case A: return MediaPlayer.create(activity, R.raw.a_th_speed);
                    case B: return MediaPlayer.create(activity, R.raw.b_th_speed);
                    case C: return MediaPlayer.create(activity, R.raw.c_th_speed);
                    case D: return MediaPlayer.create(activity, R.raw.d_th_speed);
                    case ONE: return MediaPlayer.create(activity, R.raw.one_th_speed);
                    case TWO: return MediaPlayer.create(activity, R.raw.two_th_speed);
                    case THREE: return MediaPlayer.create(activity, R.raw.three_th_speed);
                    case FOUR: return MediaPlayer.create(activity, R.raw.four_th_speed);
                    case FIVE: return MediaPlayer.create(activity, R.raw.five_th_speed);
                    case SIX: return MediaPlayer.create(activity, R.raw.six_th_speed);
                    case SEVEN: return MediaPlayer.create(activity, R.raw.seven_th_speed);
                    case EIGHT: return MediaPlayer.create(activity, R.raw.eight_th_speed);
                    case NINE: return MediaPlayer.create(activity, R.raw.nine_th_speed);
                    case ZERO: return MediaPlayer.create(activity, R.raw.zero_th_speed);
                    case ELEVEN: return MediaPlayer.create(activity, R.raw.eleven_th_speed);
                    case CALL_COUNTER_SERVICE: return MediaPlayer.create(activity, R.raw.call_counterservice_thai_speed);
                    case CALL_KAA: return MediaPlayer.create(activity, R.raw.call_kaa_thai_speed);
                    case TEN: return MediaPlayer.create(activity, R.raw.ten_th_speed);
                    case TWELVE: return MediaPlayer.create(activity, R.raw.twelve_th_speed);
                    case THIRTEEN: return MediaPlayer.create(activity, R.raw.thirteen_th_speed);
                    case FOURTEEN: return MediaPlayer.create(activity, R.raw.fourteen_th_speed);
                    case FIFTEEN: return MediaPlayer.create(activity, R.raw.fifteen_th_speed);
                    case SIXTEEN: return MediaPlayer.create(activity, R.raw.sixteen_th_speed);
                    case SEVENTEEN: return MediaPlayer.create(activity, R.raw.seventeen_th_speed);
                    case EIGHTEEN: return MediaPlayer.create(activity, R.raw.eighteen_th_speed);
                    case NINETEEN: return MediaPlayer.create(activity, R.raw.nineteen_th_speed);
                    case TWENTY: return MediaPlayer.create(activity, R.raw.twenty_th_speed);
                    case TWENTY_ONE: return MediaPlayer.create(activity, R.raw.twenty_one_th_speed);
                    case TWENTY_TWO: return MediaPlayer.create(activity, R.raw.twenty_two_th_speed);
                    case TWENTY_THREE: return MediaPlayer.create(activity, R.raw.twenty_three_th_speed);
                    case TWENTY_FOUR: return MediaPlayer.create(activity, R.raw.twenty_four_th_speed);
                    case TWENTY_FIVE: return MediaPlayer.create(activity, R.raw.twenty_five_th_speed);
                    case TWENTY_SIX: return MediaPlayer.create(activity, R.raw.twenty_six_th_speed);
                    case TWENTY_SEVEN: return MediaPlayer.create(activity, R.raw.twenty_seven_th_speed);
                    case TWENTY_EIGHT: return MediaPlayer.create(activity, R.raw.twenty_eight_th_speed);
                    case TWENTY_NINE: return MediaPlayer.create(activity, R.raw.twenty_nine_th_speed);
                }
            } catch (Exception e){
                e.printStackTrace();
                return MediaPlayer.create(activity, R.raw.none);
            }
        } else if(current_lang.equals("TH_KID")){
            switch (TEXT.valueOf(text)){
                case CALL: return MediaPlayer.create(activity, R.raw.child_call);
                case A: return MediaPlayer.create(activity, R.raw.child_a);
                case B: return MediaPlayer.create(activity, R.raw.child_b);
                case C: return MediaPlayer.create(activity, R.raw.child_c);
                case D: return MediaPlayer.create(activity, R.raw.child_d);
                case ONE: return MediaPlayer.create(activity, R.raw.child_01);
                case TWO: return MediaPlayer.create(activity, R.raw.child_02);
                case THREE: return MediaPlayer.create(activity, R.raw.child_03);
                case FOUR: return MediaPlayer.create(activity, R.raw.child_04);
                case FIVE: return MediaPlayer.create(activity, R.raw.child_05);
                case SIX: return MediaPlayer.create(activity, R.raw.child_06);
                case SEVEN: return MediaPlayer.create(activity, R.raw.child_07);
                case EIGHT: return MediaPlayer.create(activity, R.raw.child_08);
                case NINE: return MediaPlayer.create(activity, R.raw.child_09);
                case ZERO: return MediaPlayer.create(activity, R.raw.child_0);
                case CALL2: return MediaPlayer.create(activity, R.raw.child_call2);
            }
        } else if(current_lang.equals("TH_BARBQ")){
            switch (TEXT.valueOf(text)){
                case CALL: return MediaPlayer.create(activity, R.raw.call_que_th);
                case A: return MediaPlayer.create(activity, R.raw.barbqcha);
                case B: return MediaPlayer.create(activity, R.raw.barbqchb);
                case C: return MediaPlayer.create(activity, R.raw.barbqchc);
                case D: return MediaPlayer.create(activity, R.raw.child_d);
                case ONE: return MediaPlayer.create(activity, R.raw.barbq1);
                case TWO: return MediaPlayer.create(activity, R.raw.barbq2);
                case THREE: return MediaPlayer.create(activity, R.raw.barbq3);
                case FOUR: return MediaPlayer.create(activity, R.raw.barbq4);
                case FIVE: return MediaPlayer.create(activity, R.raw.barbq5);
                case SIX: return MediaPlayer.create(activity, R.raw.barbq6);
                case SEVEN: return MediaPlayer.create(activity, R.raw.barbq7);
                case EIGHT: return MediaPlayer.create(activity, R.raw.barbq8);
                case NINE: return MediaPlayer.create(activity, R.raw.barbq9);
                case ZERO: return MediaPlayer.create(activity, R.raw.barbq0);
                // CALL2 clears isOrder in both branches and returns the same clip whatever isOrder
                // was.
                case CALL2:
                    if(isOrder == true){
                        isOrder = false;
                        return MediaPlayer.create(activity, R.raw.call_que_th);
                    } else {
                        isOrder = false;
                        return MediaPlayer.create(activity, R.raw.call_que_th);
                    }
            }
        }

        // Reached by any token without a case and by any current_lang not listed above, such as
        // the default lang_2 "None".
        return MediaPlayer.create(activity, R.raw.none);
    }

    /**
     * Advances currentPosition after a clip ends, using the scheme that checkSoundLang gives for
     * current_lang; its bounds must agree with how playSong reads textList. When a pass ends it
     * starts another pass or switches to lang_2. After the last voice it instead stops the player,
     * calls mOnStopListener and clears isPlaying.
     */
    public void nextSong() {
        if (checkSoundLang() == 1) {
            //Thai and English
            currentPosition = currentPosition + 1;
            // Positions here run from 0 (the CALL played by playSong) to textList.size(), so
            // reaching size + 1 ends a pass. With 7 tokens in textList, that happens after the
            // eighth clip.
            if (currentPosition >= (textList.size() + 1)) {
                currentLoop = currentLoop + 1;
                if (currentLoop == maxLoop) {
                    // The first voice has finished all its passes. The counters are reset so a
                    // second voice starts from its own CALL, or playback ends if no second voice
                    // is set.
                    if (isLangSecond == false) {
                        currentPosition = 0;
                        textCallPosition = 0;
                        currentLoop = 0;
                        if (!lang_id_2.equals("0")) {
                            current_lang = lang_2;
                            isLangSecond = true;
                            playSong();
                        } else {
                            mediaPlayer.stop();
                            mOnStopListener.onStop();
                            isPlaying = false;
                        }
                    } else {
                        // The second voice has finished. current_lang goes back to lang and
                        // isLangSecond is cleared, so a later playSong starts in the first voice
                        // again.
                        isLangSecond = false;
                        currentPosition = 0;
                        textCallPosition = 0;
                        currentLoop = 0;
                        current_lang = lang;
                        mediaPlayer.stop();
                        mOnStopListener.onStop();
                        isPlaying = false;
                    }
                } else {
                    // Later passes start at 1, after the separate CALL, because textCallPosition
                    // is already 1; they begin with textList[0].
                    currentPosition = 1;
                    playSong();
                }
            } else {
                playSong();
            }
        } else if (checkSoundLang() == 2) {
            //Thai speed
            currentPosition = currentPosition + 1;
            // Positions here index textList directly, so a pass ends at textList.size() and a new
            // pass restarts at 0.
            if (currentPosition >= (textList.size())) {
                currentLoop = currentLoop + 1;
                if (currentLoop == maxLoop) {
                    if (isLangSecond == false) {
                        currentPosition = 0;
                        textCallPosition = 0;
                        currentLoop = 0;
                        if (!lang_id_2.equals("0")) {
                            current_lang = lang_2;
                            isLangSecond = true;
                            playSong();
                        } else {
                            mediaPlayer.stop();
                            mOnStopListener.onStop();
                            isPlaying = false;
                        }
                    } else {
                        isLangSecond = false;
                        currentPosition = 0;
                        textCallPosition = 0;
                        currentLoop = 0;
                        current_lang = lang;
                        mediaPlayer.stop();
                        mOnStopListener.onStop();
                        isPlaying = false;
                    }
                } else {
                    currentPosition = 0;
                    playSong();
                }
            } else {
                playSong();
            }
        } else {
            //Taiwan and the other voices
            currentPosition = currentPosition + 1;
            // This scheme adds a closing CALL2 at position size + 1 on the last pass. Both the
            // loop counter and the position are bumped, so the check below holds and the branch
            // goes by currentLoop. With 7 tokens and maxLoop 1, position goes 8 then 9 and loop
            // becomes 1, so position is set to 8 and CALL2 plays. After CALL2, position goes 9
            // then 10 and loop becomes 2, which exceeds maxLoop, so the voice ends.
            if (currentPosition >= (textList.size() + 1)) {
                currentLoop = currentLoop + 1;
                currentPosition = currentPosition + 1;
                if (currentPosition >= (textList.size() + 2)) {
                    if (currentLoop == maxLoop) {
                        // Position size + 1 together with currentLoop == maxLoop is what makes
                        // playSong choose CALL2 instead of a list token.
                        currentPosition = textList.size() + 1;
                        playSong();
                    } else if (currentLoop < maxLoop) {
                        // More passes remain, so playback restarts at textList[0] without a new
                        // CALL.
                        currentPosition = 1;
                        playSong();
                    } else {
                        // The pass after CALL2 pushed currentLoop past maxLoop, so the current
                        // voice is done and ends the same way as in the other schemes.
                        if (isLangSecond == false) {
                            currentPosition = 0;
                            textCallPosition = 0;
                            currentLoop = 0;
                            if (!lang_id_2.equals("0")) {
                                current_lang = lang_2;
                                isLangSecond = true;
                                playSong();
                            } else {
                                mediaPlayer.stop();
                                mOnStopListener.onStop();
                                isPlaying = false;
                            }
                        } else {
                            isLangSecond = false;
                            currentPosition = 0;
                            textCallPosition = 0;
                            currentLoop = 0;
                            current_lang = lang;
                            mediaPlayer.stop();
                            mOnStopListener.onStop();
                            isPlaying = false;
                        }
                    }
                } else {
                    if (currentLoop == maxLoop) {
                        if (isLangSecond == false) {
                            currentPosition = 0;
                            textCallPosition = 0;
                            currentLoop = 0;
                            if (!lang_id_2.equals("0")) {
                                current_lang = lang_2;
                                isLangSecond = true;
                                playSong();
                            } else {
                                mediaPlayer.stop();
                                mOnStopListener.onStop();
                                isPlaying = false;
                            }
                        } else {
                            isLangSecond = false;
                            currentPosition = 0;
                            textCallPosition = 0;
                            currentLoop = 0;
                            current_lang = lang;
                            mediaPlayer.stop();
                            mOnStopListener.onStop();
                            isPlaying = false;
                        }
                    } else {
                        currentPosition = 1;
                        playSong();
                    }
                }
            } else {
                playSong();
            }
        }
    }

    /**
     * Releases the previous player and builds the next one from getMedia. It picks the token from
     * currentPosition, textCallPosition and currentLoop, and wires playback and onCompletion
     * through the listeners set below. With fresh counters it plays the opening CALL in the first
     * and third schemes, or textList[0] in TH_SPEED.
     */
    public void playSong() {
        if (mediaPlayer != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlaying = false;
            }
            // The player is released unconditionally because the field is overwritten with a new
            // player below; release frees the old player's resources.
            mediaPlayer.release();

            // This must run before checkSoundLang, so the scheme and the clips follow the current
            // static lang for every first-voice token.
            if (isLangSecond == false) {
                current_lang = lang;
            }

            if (checkSoundLang() == 1) {
                //Thai and English
                if (textCallPosition == 0) {
                    textCallPosition = textCallPosition + 1;
                    mediaPlayer = getMedia("CALL");
                } else {
                    // Position n plays textList[n - 1], so currentPosition must be between 1 and
                    // textList.size().
                    mediaPlayer = getMedia(textList.get(currentPosition - 1));
                }
            } else if (checkSoundLang() == 2) {
                // Needs currentPosition below textList.size(); nextSong keeps it there by
                // restarting at 0.
                mediaPlayer = getMedia(textList.get(currentPosition));
                //Thai speed
            } else {
                //Taiwan and the other voices
                if (textCallPosition == 0) {
                    textCallPosition = textCallPosition + 1;
                    mediaPlayer = getMedia("CALL");
                } else if (textCallPosition == 1 && currentPosition == (textList.size() + 1) && currentLoop == maxLoop) {
                    textCallPosition = textCallPosition + 1;
                    mediaPlayer = getMedia("CALL2");
                } else {
                    mediaPlayer = getMedia(textList.get(currentPosition - 1));
                }
            }

            // MediaPlayer.create returns null when a clip can't be loaded. The resulting
            // NullPointerException lands in this catch, no completion listener is set and the
            // chain stops, leaving mediaPlayer null.
            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The prepared callback starts the clip and sets the static isPlaying
                        // flag.
                        mp.start();
                        isPlaying = true;
                    }
                });

                // Registering this object is what makes onCompletion call nextSong when the clip
                // ends.
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When a failed create has left mediaPlayer null, a fresh empty player is made so the
            // recursive call takes the first branch and has something to release.
            mediaPlayer = new MediaPlayer();
            playSong();
        }
    }

    public void setStopListener(OnSoundEndListener listener) {
        mOnStopListener = listener;
    }

    /**
     * Returns 1 for TH and EN, 2 for TH_SPEED and 3 for every other value, including TW, TH_KID,
     * TH_BARBQ and unknown names. nextSong and playSong branch on the same number.
     */
    private int checkSoundLang() {
        if (current_lang.equals("TH") || current_lang.equals("EN")) {
            return 1;
        } else if(current_lang.equals("TH_SPEED")){
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Reports the static flag, so it reflects the most recent change made by any instance.
     */
    public static boolean isPlaying() {
        return isPlaying;
    }

}
