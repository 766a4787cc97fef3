/*
 * Checks getParameter on comma-separated settings whose pairs use ":" or "=", with defaults for
 * absent keys, null for text without any pair, and defaults for the text "null".
 */
package com.syvovik.queqboard.scb.helper

import com.syvovik.queqboard.scb.service.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParameterTest {
    @Test
    fun pairsTakeEitherSeparatorAndAbsentKeysTheirDefaults() {
        val p = getParameter("board_style:department2,page_sec=15,board_title:")!!
        assertEquals(listOf("department2", "15", "", "2/5"),
            listOf("board_style", "page_sec", "board_title", "call_limit").map { p.getParameter(it) })
        // The default text colour depends on GlobalVar.board_style, so the style is set before
        // asking for a key the text lacks.
        GlobalVar.board_style = "department2"
        assertEquals("#484848", p.getParameter("color_text"))

        assertNull(getParameter("board_style"))
        assertEquals("ver", getParameter("null")!!.getParameter("board_style"))
    }
}
