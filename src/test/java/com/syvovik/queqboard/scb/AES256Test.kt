/*
 * Robolectric test of the auth file round trip. writeFileAuth stores the four login fields joined
 * by commas and encrypted with SECRET_KEY, so readFileAuth does not show them in plain text.
 */
package com.syvovik.queqboard.scb

import com.syvovik.queqboard.scb.AES256.AESCrypt
import com.syvovik.queqboard.scb.AES256.deleteFileAuth
import com.syvovik.queqboard.scb.AES256.readFileAuth
import com.syvovik.queqboard.scb.AES256.writeFileAuth
import com.syvovik.queqboard.scb.application.SECRET_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AES256Test {
    @Test
    fun authFileHoldsTheLoginEncryptedUntilDeleted() {
        writeFileAuth("test_ver", "1234", "token", "9001", RuntimeEnvironment.getApplication())
        assertFalse(readFileAuth().contains("test_ver"))
        assertEquals("test_ver,1234,token,9001", AESCrypt().decrypt(SECRET_KEY, readFileAuth()))
        deleteFileAuth()
        // Once the file is deleted, readFileAuth gives an empty string rather than failing.
        assertEquals("", readFileAuth())
    }
}
