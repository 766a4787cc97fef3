/*
 * Holds arbitrary values in memory for the life of the process; nothing here is persisted.
 */
package com.syvovik.queqboard.scb.service

object SavedInstance {
    var map = HashMap<String, Any>()
}
