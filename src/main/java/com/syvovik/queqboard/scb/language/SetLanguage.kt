/*
 * Sets all three Language labels to English only for exactly "en". Any other code, including an
 * empty one, selects Thai.
 */
package com.syvovik.queqboard.scb.language

fun setLanguage(lang: String) {
    if (lang.contentEquals("en")) {
        Language.queueCalled = "Number"
        Language.queueRoom = "Diagnostic Room"
        Language.queueLane = "Lane"
    } else {
        Language.queueCalled = "หมายเลข"
        Language.queueRoom = "ห้องตรวจ"
        Language.queueLane = "ช่อง"
    }
}
