/*
 * Immutable login request in which staff_type defaults to 41 and the other fields to empty
 * strings.
 */
package com.syvovik.queqboard.scb.model

data class RequestLogin(val login_name:String = "",
                        val password: String = "",
                        val station_code: String = "",
                        val staff_type : Int = 41)
