/*
 * Serializable, open base holding a return code and message, both empty by default.
 */
package com.syvovik.queqboard.scb.model

import java.io.Serializable

open class M_Return (var return_code: String = "",
                var return_message: String = "") :Serializable {
}
