package com.syvovik.queqboard.scb.utility

import android.os.Environment
import android.util.Log
import java.io.File

/**
 * The login file ("username,password,stationCode,server") and the language file, kept on external
 * storage so that they outlive a reinstall. Reads return "" when a file is missing.
 */
class AutoLogin {
    private val folder = File(Environment.getExternalStorageDirectory(), "BoardCenter")
    private val authFile = File(folder, "auth.txt")
    private val langFile = File(folder, "lang.txt")

    fun createdFolder() {
        if (!folder.exists()) folder.mkdirs()
    }

    fun writeAuthFile(data: String) = write(authFile, data)

    fun writeAuthFileLang(language: String) = write(langFile, language)

    fun readAuthFile(): String = read(authFile)

    fun readAuthFileLang(): String = read(langFile)

    fun clearAuthFileUser() {
        authFile.delete()
    }

    fun clearAuthFileLang() {
        langFile.delete()
    }

    private fun write(file: File, data: String) {
        try {
            file.writeText(data)
        } catch (e: Exception) {
            Log.e("AutoLogin", "Can not write ${file.name}")
        }
    }

    private fun read(file: File): String {
        return try {
            file.readText()
        } catch (e: Exception) {
            ""
        }
    }
}
