/*
 * Checks three rules against the Robolectric application. The first is how General decides whether
 * a board parsed by Services.paserJson has changed. The second is which theme strings
 * ConfigData.getConfig accepts, and the third is how LanguageAdapter draws each row.
 * GlobalVar.getInstance(app) runs first in the tests that read the theme or the stored language
 * code.
 */
package com.syvovik.queqboard.services

import android.widget.FrameLayout
import android.view.View
import com.syvovik.queqboard.adapter.Holder
import com.syvovik.queqboard.adapter.LanguageAdapter
import com.syvovik.queqboard.model.M_ListLanguage
import com.syvovik.queqboard.scb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VersionARulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aBoardCountsAsNewUnlessItIsTheSameObjectOrGivesTheSameJson() {
        val json = """{"queue_called_list":[{"q_no":"A1","c_no":1}],"queue_latest_called_list":[]}"""
        val board = Services.paserJson(app, json)
        val again = Services.paserJson(app, json)
        val other = Services.paserJson(app, json.replace("A1", "A2"))
        // compareObjectByHashTable is true here only for the same instance.
        // compareObjectByParseJSON compares content, so a second parse of the same JSON counts as
        // equal, while a different q_no or null does not.
        assertTrue(General.compareObjectByHashTable(board, board))
        assertFalse(General.compareObjectByHashTable(board, again))
        assertTrue(General.compareObjectByParseJSON(board, again))
        assertFalse(General.compareObjectByParseJSON(board, other))
        assertFalse(General.compareObjectByParseJSON(board, null))
    }

    @Test
    fun themeNeedsParsableColoursAndJson() {
        GlobalVar.getInstance(app)
        assertTrue(ConfigData().getConfig(GlobalVar.getConfigData()).isSuccess)
        // Text that is not a colour in place of #FFFFFF fails with the Thai message asking to
        // check the colour code; cut-off JSON fails with the one asking to check the theme file.
        val badColour = ConfigData().getConfig(GlobalVar.getConfigData().replace("\"#FFFFFF\"", "\"white-ish\""))
        assertEquals(false to "กรุณาตรวจสอบโค้ดสี", badColour.isSuccess to badColour.result_message)
        val badJson = ConfigData().getConfig("{\"service_bg\":")
        assertEquals(false to "กรุณาตรวจสอบไฟล์ธีม", badJson.isSuccess to badJson.result_message)
    }

    @Test
    fun languageListMarksTheStoredLanguageAndHidesTheLastDivider() {
        GlobalVar.getInstance(app)
        GlobalVar.setLanguageCode("en")
        val adapter = LanguageAdapter(app, listOf(M_ListLanguage("th", "ไทย", 1), M_ListLanguage("en", "English", 2))) {}
        // Each row gets its own holder bound to its position. The stored code en gives row 1 the
        // check icon and green_qq text, and only the last row hides viewLine.
        val rows = (0..1).map { i ->
            (adapter.onCreateViewHolder(FrameLayout(app), 0) as Holder).also { adapter.onBindViewHolder(it, i) }
        }
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.iconCheck.visibility })
        assertEquals(listOf(app.getColor(R.color.black), app.getColor(R.color.green_qq)), rows.map { it.item.currentTextColor })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.viewLine.visibility })
    }
}
