package com.syvovik.queqboard.scb.special

/**
 * Only the comma entity is decoded; other entities pass through unchanged.
 */
fun convertUTF8ToString(text : String) : String{
    val newLine = text.replace(COMMA, ",")
    return newLine
}
