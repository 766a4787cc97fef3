/*
 * Extracts the room-number part from a free-text room label and splits it into pieces that can
 * each be spoken as one clip. getRoomNumber drops a parenthesised suffix, leading words and the
 * word "Room". findRoomNumberInArray then returns either the whole number or its lowercase
 * characters one by one, and splitCharAndNumber separates the first letter run from the first
 * digit run.
 */
package com.syvovik.queqboard.scb.utility

import android.util.Log

class RoomHelper {
    companion object {
        val TAG = "RoomHelper"

        /**
         * Keeps only the text after the first space, with "Room" removed, and recurses while a
         * space remains, so each pass drops one more leading word. Example: "Exam Room 12 (A)"
         * becomes "Exam Room 12", then "Room 12", then "12". A label with no inner space, such as
         * "12", yields an empty string.
         */
        fun getRoomNumber(room: String): String {
            val roomFull = if (room.indexOf("(") > 0) {
                room.substring(0, room.indexOf("("))
            } else {
                room
            }
            val roomTrimmed = roomFull.trimEnd()

            val roomIndex = roomTrimmed.indexOf(" ")
            val roomNumberPure = if (roomIndex > 0) {
                val position = roomIndex + 1
                val length = roomTrimmed.length
                val roomAfterSpace = roomTrimmed.substring(position, length)
                val roomNumber = roomAfterSpace.replace("Room", "")
                roomNumber.trim()
            } else {
                ""
            }
            return if (roomNumberPure.indexOf(" ") != -1) {
                getRoomNumber(roomNumberPure)
            } else {
                roomNumberPure
            }
        }

        fun findRoomNumberInArray(room: String): Array<String> {
            val roomNumberFixed = getRoomNumber(room)
            Log.d("room", "room name input: $room")
            Log.d("room", "room name output: $roomNumberFixed")
            return try {
                val regex = Regex(".*[a-z,A-Z].*")
                // The pattern matches when the number holds any letter or comma, and then each
                // character becomes its own lowercase entry: "12a" gives ["1", "2", "a"], while
                // "12" stays ["12"].
                if (regex.matches(roomNumberFixed)) {
                    val list = mutableListOf<String>()
                    for (i in roomNumberFixed.indices) {
                        list.add(roomNumberFixed[i].toString().toLowerCase())
                    }
                    list.toTypedArray()
                } else {
                    arrayOf(roomNumberFixed)
                }
            } catch (e: NumberFormatException) {
                splitCharAndNumber(roomNumberFixed.toLowerCase())
            }
        }

        /**
         * Letters outside a-z are not counted, so the input is lowercased first. Only the first
         * letter run and the first digit run are kept, ordered by which comes first. For "12a" the
         * letter view is " a" (first space at 0) and the digit view is "12 " (first space at 2),
         * so the result is ["12", "a"].
         */
        private fun splitCharAndNumber(mixedRoomName: String): Array<String> {
            val roomNameChar = mixedRoomName.replace(Regex("[^a-z]+"), " ")
            val roomNameCharPosition = roomNameChar.indexOf(" ")
            val roomNameNumber = mixedRoomName.replace(Regex("[^0-9]+"), " ")
            val roomNameNumberPosition = roomNameNumber.indexOf(" ")
            val roomTextArray = roomNameChar.trim().split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            val roomNumberArray = roomNameNumber.trim().split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()

            return when {
                (roomTextArray.isNotEmpty() && (roomNumberArray.isNotEmpty())) -> {
                    //แบบผสม
                    if (roomNameCharPosition > roomNameNumberPosition) {
                        arrayOf(roomTextArray[0], roomNumberArray[0])
                    } else {
                        arrayOf(roomNumberArray[0], roomTextArray[0])
                    }
                }
                roomTextArray.isNotEmpty() -> {
                    //แบบอักษร
                    arrayOf(roomTextArray[0])
                }
                roomNumberArray.isNotEmpty() -> {
                    //แบบตัวเลข
                    arrayOf(roomNumberArray[0])
                }
                else -> {
                    arrayOf()
                }
            }
        }
    }
}
