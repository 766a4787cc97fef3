/*
 * Keeps the login as one comma-joined string in Parameter.authentication. loginData splits it
 * again on each read, so a comma inside a field shifts the fields after it.
 */
package com.syvovik.queqboard.scb.utility

/**
 * The stored login, "username,password,stationCode", kept in Parameter.authentication.
 */
class Authentication {
    val loginData: List<String>
        get() = Parameter.authentication.split(",")

    fun saveLoginData(userData: String) {
        Parameter.authentication = userData
    }

    fun removeLoginData() {
        Parameter.authentication = ""
    }
}
