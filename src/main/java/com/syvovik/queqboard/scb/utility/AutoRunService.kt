package com.syvovik.queqboard.scb.utility

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.syvovik.queqboard.scb.view.LoginActivity

/**
 * Accessibility service that LoginActivity asks to have switched on (on A5X boxes): once the system
 * connects it, it opens the login screen, so the board starts by itself.
 */
class AutoRunService : AccessibilityService() {
    override fun onServiceConnected() {
        super.onServiceConnected()
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
