/*
 * Mutable queue entry in which numeric ids default to -1 and strings to empty, except lang, which
 * defaults to th; equality compares all eleven fields.
 */
package com.syvovik.queqboard.scb.model

data class Queue (var q_id:Int = -1,
                var q_no:String = "",
                var r_id: Int = -1,
                var s_id: Int = -1,
                var room: String = "",
                var event_type: String = "",
                var status : String = "",
                var status_id : Int = -1,
                var datetime: String = "",
                var id: Int = -1,
                var lang: String = "th"){
}
