/*
 * Holds a return code and message alongside a list of M_ListLanguage entries.
 */
package com.syvovik.queqboard.model

data class M_ResponseReqLanguage (
    var return_code: String,
    var return_message: String,
    var lstLanguage: ArrayList<M_ListLanguage>
)
