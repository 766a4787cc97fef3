/*
 * Reduces a free-text room label to its room number and can split that number into lowercase
 * pieces. getRoomNumber does the cutting, findRoomNumberInArray logs and splits its result, and
 * splitCharAndNumber separates the first letter run from the first digit run.
 */
package com.syvovik.queqboard.scb.helper

import android.annotation.SuppressLint
import android.util.Log

class RoomHelper {
    companion object {

        val TAG = "RoomHelper"
        /**
         * Traced: "Exam Room 12 (left)" is cut at "(" and trimmed to "Exam Room 12", then loses
         * its first word to give "Room 12", then drops "Room" to yield "12". A result that still
         * holds a space recurses, so "A B C" becomes "C". Input with no space after its first
         * character yields an empty string.
         */
        fun getRoomNumber(room: String): String {
            var room = room
            var roomNumber = ""

            // remove substring in ( ... string to the end

            val index = room.indexOf("(")
            // A "(" at index 0 is kept, since only a positive index cuts.
            if (index > 0)
                room = room.substring(0, room.indexOf("("))

            room = room.trimEnd()
            val index2 = room.indexOf(" ")
            if (index2 > 0)
                roomNumber = room.substring(room.indexOf(" ") + 1, room.length)
                        .replace("Room", "")
                        .trim()
            else
                roomNumber = ""

            if (roomNumber.indexOf(" ") == -1)
                return roomNumber
            else
                return getRoomNumber(roomNumber)
        }

        @SuppressLint("LogNotTimber")
        fun findRoomNumberInArray(room: String): Array<String> {
            val rn: String = RoomHelper.getRoomNumber(room)
            Log.d("room", "room name input: " + room)
            Log.d("room", "room name output: " + rn)
            var ro = arrayOf<String>()
            try {
                val hasAlphabet = ".*[a-z,A-Z].*"
                val isMatchedAlphabet = rn.matches(hasAlphabet.toRegex())
                // A result with letters becomes one lowercase string per character, so "12A" gives
                // ["1", "2", "a"]; any other result stays whole.
                if (isMatchedAlphabet) {
                    ro = rn.map { it.toString().toLowerCase() }.toTypedArray()
                } else {
                    ro = arrayOf(rn)
                }
            } catch (e: NumberFormatException) {
                ro = splitCharAndNumber(rn.toLowerCase())
            }
            return ro
        }

        /**
         * Keeps only the first letter run and the first digit run, ordered by which comes first:
         * "b12" gives ["b", "12"] and "12b" gives ["12", "b"]. Only a-z count as letters, so the
         * input is expected in lowercase.
         */
        private fun splitCharAndNumber(mixedRoomName: String): Array<String> {
            val omitCharacter = mixedRoomName.replace("[^a-z]+".toRegex(), " ")
            val charOrder = omitCharacter.indexOf(" ")
            val omitNumber = mixedRoomName.replace("[^0-9]+".toRegex(), " ")
            val numberOrder = omitNumber.indexOf(" ")
            val omitCharArr = omitCharacter.trim().split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            val omitNumberArr = omitNumber.trim().split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()


            return if (omitCharArr.isNotEmpty() && omitNumberArr.isNotEmpty()) {
                if (charOrder> numberOrder)
                    arrayOf(omitCharArr[0], omitNumberArr[0])
                else
                    arrayOf(omitNumberArr[0], omitCharArr[0])
            } else if (omitCharArr.isNotEmpty()) {
                arrayOf(omitCharArr[0])
            } else if (omitNumberArr.isNotEmpty()) {
                arrayOf(omitNumberArr[0])
            } else
                arrayOf()
        }
    }
}
