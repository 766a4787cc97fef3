/*
 * One selectable language: its code, display name and ordering number.
 */
package com.syvovik.queqboard.model

data class M_ListLanguage(
    var language_code: String,
    var language_name: String,
    var order_no: Int
)
