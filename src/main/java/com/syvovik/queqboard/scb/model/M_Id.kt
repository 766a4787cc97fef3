/*
 * Single-id request body; Gson serialises M_Id(5) as {"id":5}.
 */
package com.syvovik.queqboard.scb.model

data class M_Id(var id: Int)
