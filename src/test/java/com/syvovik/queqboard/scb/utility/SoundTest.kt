/*
 * Records which clips Sound gives an ExoPlayer for one queue call, ending each clip by hand until
 * the finish listener reports true, and compares them with expected raw resource names.
 * Parameter.roomType, soundRoom and sound are shared, and each case inherits the settings made
 * before it.
 */
package com.syvovik.queqboard.scb.utility

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.model.Queue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SoundTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The clips the player is given for one call, each ended as a player would end it. */
    private fun clips(queue: Queue): List<String> {
        val player = SimpleExoPlayer.Builder(context).build()
        val sound = Sound(context, queue, player)
        var finished = false
        sound.setOnFinishListener { finished = it }
        sound.playSound()
        val clips = mutableListOf<String>()
        // The cap of 30 ends the loop if the finish listener never reports true.
        while (!finished && clips.size < 30) {
            // The last path segment of the clip's URI is a raw resource id, which is mapped back
            // to its entry name.
            clips += context.resources.getResourceEntryName(player.currentMediaItem!!.playbackProperties!!.uri.lastPathSegment!!.toInt())
            // Reporting STATE_ENDED makes Sound move on to the next clip.
            sound.onPlayerStateChanged(true, Player.STATE_ENDED)
        }
        player.release()
        return clips
    }

    /**
     * Each call starts with the "none" clip, followed by the words in the women2018 voice.
     */
    private fun women(vararg words: String) = listOf("none") + words.map { "women2018_$it" }

    @Test
    fun clipsFollowVoiceRoomTypeAndSoundRoom() {
        // For a lane, "Counter 12A" is spoken as 1, 2, a, and the queue "B 7" loses its space and
        // is lowercased to b, 7.
        Parameter.roomType = "lane"
        assertEquals(women("zz_invite_number", "b", "7", "zz_service_channel", "1", "2", "a", "zz_ka"),
            clips(Queue(q_no = "B 7", r_id = 31, room = "Counter 12A")))

        // For a room, the 20 of "Room 20" is spoken as one word.
        Parameter.roomType = "room"
        // The entry for room 142 comes first; room 42 takes its own.
        Parameter.soundRoom = "142-zz_at_service/42-zz_service_channel"
        assertEquals(women("zz_invite_number", "c", "9", "zz_service_channel", "20", "zz_ka"),
            clips(Queue(q_no = "C9", r_id = 42, room = "Room 20")))

        // With sound man2020 and an English call, nothing follows the leading "none".
        Parameter.sound = "man2020"
        assertEquals(listOf("none"), clips(Queue(q_no = "C9", r_id = 42, room = "Room 20", lang = "en")))
    }
}
