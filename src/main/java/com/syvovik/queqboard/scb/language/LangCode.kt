/*
 * Stores a language code as the sole content of a file under PATH_FILE and reads it back. Reading
 * returns an empty string when it fails, and a write error is only logged.
 */
package com.syvovik.queqboard.scb.language

import android.content.Context
import android.util.Log
import com.syvovik.queqboard.scb.application.LANG_FILE
import com.syvovik.queqboard.scb.application.PATH_FILE
import java.io.File
import java.io.FileOutputStream

fun writeFileLang(langCode: String, context: Context) {
    try {
        val myDir = File(PATH_FILE)
        // Missing parent directories are created first, or opening the output stream would fail.
        if (!myDir.exists()) myDir.mkdirs()
        val myFile = File(myDir, LANG_FILE)
        if (myFile.exists()) myFile.delete()
        val file = FileOutputStream(myFile)
        file.write(langCode.toByteArray())
        file.flush()
        file.close()
    } catch (e: Exception) {
        Log.e("writeFileAuth", "Can not write file")
    }
}

fun readFileLang(): String {
    return try {
        val myFile = File(PATH_FILE, LANG_FILE)
        myFile.readText()
    } catch (e: Exception) {
        Log.e("readFileAuth", "Not found file")
        ""
    }
}
