/*
 * Replaces every COMMA marker with a literal comma, leaving other text unchanged.
 */
package com.syvovik.queqboard.scb.special

fun convertUTF8ToString(text : String) : String{
    return text.replace(COMMA, ",")
}
