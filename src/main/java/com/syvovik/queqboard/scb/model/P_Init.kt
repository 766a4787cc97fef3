/*
 * Serializable wrapper around a mutable list of M_Call, starting empty, with fixed JVM accessor
 * names.
 */
package com.syvovik.queqboard.scb.model

import java.io.Serializable
import java.util.ArrayList

class P_Init : Serializable {
    @get:JvmName("getmInitArrayList")
    @set:JvmName("setmInitArrayList")
    var mInitArrayList: ArrayList<M_Call> = ArrayList()
}
