/*
 * Keeps three display labels in Hawk storage, so values survive restarts and are shared across the
 * app. Each getter reads its key fresh and yields an empty string until a setter has stored one.
 */
package com.syvovik.queqboard.scb.language

import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.scb.application.TXT_QUEUE_CALLED
import com.syvovik.queqboard.scb.application.TXT_QUEUE_LANE
import com.syvovik.queqboard.scb.application.TXT_QUEUE_ROOM

object Language {

    var queueCalled: String
        get() = Hawk.get(TXT_QUEUE_CALLED, "")
        set(queueCalled) {
            Hawk.put(TXT_QUEUE_CALLED, queueCalled)
        }

    var queueRoom: String
        get() = Hawk.get(TXT_QUEUE_ROOM, "")
        set(queueRoom) {
            Hawk.put(TXT_QUEUE_ROOM, queueRoom)
        }

    var queueLane: String
        get() = Hawk.get(TXT_QUEUE_LANE, "")
        set(queueLane) {
            Hawk.put(TXT_QUEUE_LANE, queueLane)
        }
}
