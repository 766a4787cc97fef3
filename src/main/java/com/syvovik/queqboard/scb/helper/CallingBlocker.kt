/*
 * Throttles calls with a "max/min seconds" pattern read once from GlobalVar.call_limit.
 * callTimeLog keeps the last maxCalling accepted times. isCallingAccept checks a new time against
 * the oldest of them, and setCallingTime overwrites that oldest slot.
 */
package com.syvovik.queqboard.scb.helper

import com.syvovik.queqboard.scb.service.GlobalVar

const val TAG = "CallingBlocker"

// Pattern "<max calls>/<min seconds between calls>"
val blockingPattern:String by lazy {
    GlobalVar.call_limit
}
val blockingPatternSplit:List<String> by lazy {
    blockingPattern.split("/")
}
/**
 * Falls back to 2 when the pattern lacks exactly one slash or the count is below 1, so callTimeLog
 * is never empty; non-numeric parts throw on first access.
 */
val maxCalling:Int by lazy {
    if (blockingPatternSplit.size==2) {
        if (blockingPatternSplit[0].toInt() < 1) "2".toInt()
        else blockingPatternSplit[0].toInt()
    } else "2".toInt()
}
val minDiffSeconds:Int by lazy {
    if (blockingPatternSplit.size==2) {
        if (blockingPatternSplit[1].toInt() < 0) "5".toInt()
        else blockingPatternSplit[1].toInt()
    } else "5".toInt()
}

val callTimeLog:LongArray by lazy {
    LongArray(maxCalling)
}

fun clearCallTimeLog() {
    for (i in callTimeLog.indices) {
        callTimeLog[i] = 0
    }
}

/**
 * With pattern 2/5 and log [100, 103], time 104 gives 104-100=4 and is refused, while 105 is
 * accepted.
 */
fun isCallingAccept(callingTime:Long):Boolean {
    val minVal = callTimeLog.min()

    return (callingTime - (minVal ?: 9999999999L)) >= minDiffSeconds
}

fun setCallingTime(callingTime:Long) {
    val minMap = callTimeLog.minValWithIndex(Comparator {a,b -> when{
            a>b -> 1
            a==b -> 0
            else -> -1
        }
    })

    minMap?.let {
        val minVal = it["min"] as Long
        val minIndex = it["minIndex"] as Int

        if (callingTime - minVal >= minDiffSeconds) {
            callTimeLog[minIndex] = callingTime
        }
    }
}

fun LongArray.minValWithIndex(comparator:Comparator<in Long>):Map<String,Any>? {
    if (isEmpty()) return null
    var minCallTime = this[0]
    var minIndex = 0

    for (i in 1..lastIndex) {
        val call_time = this[i]
        // Using >= moves a tie to the later index, so equal times resolve to the highest slot.
        if (comparator.compare(minCallTime,call_time) >= 0) {
            minIndex = i
            minCallTime = call_time
        }
    }
    return mapOf("min" to minCallTime, "minIndex" to minIndex)
}
