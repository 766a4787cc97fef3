/*
 * Narrows calls to one room id, where an id of -1 or below keeps everything; the list version
 * removes non-matches in place and returns the same list.
 */
package com.syvovik.queqboard.scb.helper

import com.syvovik.queqboard.scb.model.M_Call

class FilterQueue {

    //Only Room ID
    fun OnlyRoom(mCall: ArrayList<M_Call>, roomID: Int): ArrayList<M_Call> {

        if(roomID > -1) {
            for (i in mCall.size.downTo(1)) {
                if (mCall[i - 1].r_id != roomID) {
                    mCall.removeAt(i - 1)
                }
            }
        }

        return mCall
    }

    fun OnlyRoom(mCall: M_Call, roomID: Int): Boolean {
        return (roomID > -1 && mCall.r_id == roomID) || (roomID <= -1)
    }
}
