/*
 * Serializable record of one queue call; ids default to -1 and text fields to empty strings.
 */
package com.syvovik.queqboard.scb.model

import java.io.Serializable

data class M_Call (
    var q_id: Int = -1,
    var q_no: String = "",
    var r_id: Int = -1,
    var s_id: Int = -1,
    var room: String = "",
    var event_type: String = "",
    var status: String = "",
    var datetime: String = "",
    var id: Int = -1
): Serializable
