/*
 * Holds the escaped marker that convertUTF8ToString turns back into commas.
 */
package com.syvovik.queqboard.scb.special

val COMMA = "&#44;"
