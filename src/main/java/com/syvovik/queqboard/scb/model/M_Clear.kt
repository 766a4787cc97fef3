/*
 * Serializable holder of one key code, defaulting to a placeholder value.
 */
package com.syvovik.queqboard.scb.model

import java.io.Serializable

data class M_Clear (
    var key_code: String = "YOUR_KEY_CODE"
) : Serializable
