/*
 * Stores the board's login details encrypted in a file under PATH_FILE, and reads or deletes that
 * file. writeFileAuth joins the four values with commas, encrypts them with AESCrypt under
 * SECRET_KEY and writes the Base64 text. readFileAuth returns that text still encrypted, so a
 * caller must pass it to AESCrypt.decrypt with the same key.
 */
package com.syvovik.queqboard.scb.AES256

import android.content.Context
import android.util.Base64
import android.util.Log
import com.syvovik.queqboard.scb.application.PATH_FILE
import com.syvovik.queqboard.scb.application.SECRET_KEY
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-256 (CBC, PKCS5 padding) with the SHA-256 of the key; the text travels as Base64. */
class AESCrypt {
    private fun cipher(mode: Int, key: String): Cipher {
        // Hashing gives 32 bytes for a key string of any length, which selects AES-256. Encrypt
        // and decrypt derive the same bytes from the same string.
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(ByteArray(16)))
        }
    }

    fun encrypt(key: String, text: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray()), Base64.NO_WRAP)

    /**
     * Throws when the text is not valid Base64, when its length is not a whole number of 16-byte
     * blocks, or when the padding does not check out.
     */
    fun decrypt(key: String, text: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)))
}

/** The auth file beside the language file: "login_name,password,user_token,station_code", encrypted. */
private const val AUTH_FILE = "auth.txt"

fun writeFileAuth(loginName: String, password: String, userToken: String, stationCode: String, context: Context) {
    try {
        val myDir = File(PATH_FILE)
        if (!myDir.exists()) myDir.mkdirs()
        val myFile = File(myDir, AUTH_FILE)
        if (myFile.exists()) myFile.delete()
        val file = FileOutputStream(myFile)
        file.write(AESCrypt().encrypt(SECRET_KEY, "$loginName,$password,$userToken,$stationCode").toByteArray())
        file.flush()
        file.close()
    } catch (e: Exception) {
        Log.e("writeFileAuth", "Can not write file")
    }
}

/** Returns "" when there is no auth file. */
fun readFileAuth(): String {
    return try {
        File(PATH_FILE, AUTH_FILE).readText()
    } catch (e: Exception) {
        Log.e("readFileAuth", "Not found file")
        ""
    }
}

fun deleteFileAuth() {
    // File.delete returns false when there is no file, and the result is ignored, so calling this
    // without a file does nothing.
    File(PATH_FILE, AUTH_FILE).delete()
}
