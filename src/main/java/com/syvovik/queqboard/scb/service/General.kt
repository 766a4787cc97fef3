/*
 * Builds version labels from a server type and a fixed version string: the long form prefixes UAT,
 * SIT or Version, and the short form prefixes U, S or V.
 */
package com.syvovik.queqboard.scb.service

import android.content.pm.PackageManager
import com.syvovik.queqboard.scb.application.SERVER_DEMO
import com.syvovik.queqboard.scb.application.SERVER_DEV

fun getServerAndVersion(server: Int):String {
    return try {
        val version = "1.4.68"
        // Any server value other than SERVER_DEMO and SERVER_DEV, including production, falls to
        // the last branch, giving e.g. "Version 1.4.68".
        if (server == SERVER_DEMO) {
            "UAT $version"
        } else if (server == SERVER_DEV) {
            "SIT $version"
        } else {
            "Version $version"
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

fun getVersionText(server: Int):String {
    try {

        val version = "1.4.68"
        return if (server == SERVER_DEMO) {
            "U $version"
        } else if (server == SERVER_DEV) {
            "S $version"
        } else {
            "V $version"
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return ""
}
