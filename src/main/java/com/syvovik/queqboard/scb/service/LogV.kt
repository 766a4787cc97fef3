package com.syvovik.queqboard.scb.service

import android.util.Log

/** Verbose log line under the tag "QueqBoard". */
fun logV(message: String) {
    Log.v("QueqBoard", message)
}
