/*
 * Reads a raw JSON resource into the caller's chosen type through one shared Gson instance.
 */
package com.syvovik.queqboard

import android.content.Context
import androidx.annotation.RawRes

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStreamReader

val gson = Gson()

inline fun <reified T> Context.getJson(@RawRes jsonFileRes: Int): T {
    val inputStream = resources.openRawResource(jsonFileRes)
    val bufferReader = BufferedReader(InputStreamReader(inputStream))
    // use closes the reader, and the raw stream under it, even when parsing throws.
    return bufferReader.use { gson.fromJson(it, T::class.java) }
}
