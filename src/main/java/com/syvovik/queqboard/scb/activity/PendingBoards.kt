package com.syvovik.queqboard.scb.activity

import com.syvovik.queqboard.scb.view.BaseActivity

/*
 * Placeholders for version B's boards, which LoginActivity opens by board_style, so that
 * LoginActivity compiles while the boards (ShowQueue*Activity.kt, BoardStyleDepartment2Activity.kt,
 * issue 8) are not in the build. Delete this file when they come in.
 */
class BoardStyleDepartment2Activity : BaseActivity()
