/*
 * Serializable login payload of name, password and station code, with staff_type set to 41 on
 * construction.
 */
package com.syvovik.queqboard.scb.model

import java.io.Serializable

class M_SendLogin(var login_name:String,
                  var password:String,
                  var station_code:String) : Serializable {
    var staff_type = -1

    init {
        staff_type = 41
    }
}
