/*
 * Plays a queue-call announcement as a chain of raw audio clips on a shared ExoPlayer. The
 * constructor builds the ordered list of clip names once, from the queue number, the room and the
 * global sound settings. playSound plays the clip at currentPosition, and each STATE_ENDED event
 * advances the index and plays the next one, skipping names that have no matching raw resource.
 * After the last clip the instance detaches itself from the player and notifies the
 * OnFinishListener, which must be set before playback ends. Each instance walks its list only
 * once, since currentPosition is never reset.
 */
package com.syvovik.queqboard.scb.utility

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import timber.log.Timber
import java.util.Locale

class Sound(
    context: Context,
    queue: Queue,
    private val player: SimpleExoPlayer
) : Player.EventListener {

    private val english = "_en"
    private val thailand = "_th"

    private var soundRoom = ""
    private var countryCode = ""
    private var soundType: String
    private var currentPosition = 0
    private var roomNumber: Array<String>
    /**
     * Starts with "none", which getSoundId looks up without a voice prefix, so it plays only if a
     * raw resource of exactly that name exists.
     */
    private val wordSplitList = arrayListOf("none")
    private var queueSplitWord = emptyList<String>()
    private var onFinishListener: OnFinishListener? = null
    private var dataSourceFactory: DataSource.Factory

    fun interface OnFinishListener {
        fun onFinish(isFinish: Boolean)
    }


    init {
        soundType = getSoundType(Parameter.sound)
        countryCode = getCountryCode(queue.lang)

        soundRoom = getSoundRoom(queue.r_id) + countryCode
        roomNumber = RoomHelper.findRoomNumberInArray(queue.room)

        dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, this.javaClass.simpleName)
        )

        // Spaces are removed, and split("") yields empty strings at both ends, which the filter
        // drops: "A 12" becomes ["A", "1", "2"], and each entry is later spoken as one clip.
        queueSplitWord = queue.q_no.replace(" ", "")
            .split("")
            .filter { s -> s.isNotBlank() }

        wordSplitList.add("zz_invite_number$countryCode")
        wordSplitList.addAll(queueSplitWord.map { q -> q.lowercase(Locale.getDefault()) + countryCode })
        // soundRoom already carries the language suffix, so this adds the English "at the" clip
        // only for room-type clips in English mode.
        if (soundRoom.contains("room") && countryCode == english) {
            wordSplitList.add("zz_at_the_en")
        }
        wordSplitList.add(soundRoom)


        wordSplitList.addAll(roomNumber.map { q -> q + countryCode })


        // The internal types "women", "women2019" and "woman2019_aor" contain "wo" and end with
        // "zz_ka"; the others end with "zz_sir".
        if (soundType.contains("wo")) {
            wordSplitList.add("zz_ka$countryCode")
        } else {
            wordSplitList.add("zz_sir$countryCode")
        }


        Timber.e("CheckSound : $soundRoom ")
        Timber.e("CheckSound2 : ${Gson().toJson(roomNumber)} **${queue.room}")
        Timber.e("CheckSound3 : ${Parameter.sound} : $wordSplitList")
    }

    fun playSound() {

        val soundId = getSoundId(wordSplitList[currentPosition], soundType)

        if (soundId != null) {
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                RawResourceDataSource.buildRawResourceUri(soundId)
            )
            player.addListener(this)
            player.prepare(mediaSource)
            player.playWhenReady = true
        } else {
            // A missing clip is skipped by recursing to the next name, so the recursion depth is
            // at most the length of the list.
            currentPosition += 1
            if (currentPosition < wordSplitList.size) {
                playSound()
            } else {
                player.removeListener(this)
                onFinishListener?.onFinish(true)
            }

        }

    }

    private fun getCountryCode(lang: String): String {
        // Only voices whose name contains "man2020" have per-language clips; for all others the
        // suffix is empty, so clip names are used without a language ending.
        return if (Parameter.sound.contains("man2020")) {
            when (lang.uppercase(Locale.getDefault())) {
                "EN" -> english
                "TH" -> thailand
                else -> english
            }
        } else {
            ""
        }
    }


    /**
     * Maps the configured voice name to an internal type, which getSoundId maps back to a resource
     * prefix: "man2019" becomes "men2019" and then the prefix "man2019_". Unknown names fall to
     * "women" and the "women2018_" prefix.
     */
    private fun getSoundType(soundType: String): String {
        return when (soundType) {
            "woman2019_aor" -> "woman2019_aor"
            "man2019" -> "men2019"
            "woman2019" -> "women2019"
            "men2018" -> "men"
            "man2020" -> "man2020"
            else -> "women"
        }
    }

    private fun getSoundRoom(roomId: Int): String {
        // Entries are "id-clip" pairs separated by "/". The first entry whose id is the room's id
        // returns the trimmed part after its first "-". Example: "3-zz_room_x" gives "zz_room_x".
        // If no entry matches, or the entry has no "-", getRoomType is used.
        val roomArray = Parameter.soundRoom.split("/")

        for (r in roomArray) {

            if (r.substringBefore("-").trim() == roomId.toString()) {

                return try {
                    Timber.e("getSoundRoom1 : ${r.split("-")[1].trim()}")
                    r.split("-")[1].trim()
                } catch (e: Exception) {
                    Timber.e("getSoundRoom2 : ${getRoomType()}")
                    getRoomType()
                }

            }

        }

        return getRoomType()
    }

    /**
     * Only the end of a clip is acted on here. playSound re-registers this listener and prepares
     * the next source, so the chain advances one clip per STATE_ENDED.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            currentPosition += 1
            if (currentPosition < wordSplitList.size) {
                playSound()
            } else {
                player.removeListener(this)
                onFinishListener?.onFinish(true)
            }
        }
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.onFinishListener = listener
    }

    private fun getSoundId(soundWord: String, soundType: String): Int? {

        return if (soundWord == "none") {
            soundWord.toRawId()
        } else {
            when (soundType) {
                "woman2019_aor" -> ("woman2019_aor" + "_$soundWord").toRawId()
                "women2019" -> ("woman2019" + "_$soundWord").toRawId()
                "men" -> ("men2018" + "_$soundWord").toRawId()
                "men2019" -> ("man2019" + "_$soundWord").toRawId()
                "man2020" -> ("man2020" + "_$soundWord").toRawId()
                else -> ("women2018" + "_$soundWord").toRawId()
            }
        }
    }


    /**
     * Resolves a raw resource name to its id by reading the static field of R.raw through
     * reflection. Any failure, such as there being no field of that name, gives null, which
     * playSound treats as a clip to skip.
     */
    private fun String.toRawId(): Int? {
        return try {
            R.raw::class.java.getDeclaredField(this)
                .getInt(R.raw::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Fallback clip when Parameter.soundRoom has no usable entry for the room. It picks
     * examination room or service channel by Parameter.roomType, except that man2020 in English
     * uses "zz_examination_room" in both cases.
     */
    private fun getRoomType(): String {
        return if (Parameter.roomType == "room") {
            if (Parameter.sound != "man2020" || countryCode == thailand) {
                "zz_at_examination_room"
            } else {
                "zz_examination_room"
            }
        } else {
            if (Parameter.sound != "man2020" || countryCode == thailand) {
                "zz_service_channel"
            } else {
                "zz_examination_room"
            }
        }
    }
}
