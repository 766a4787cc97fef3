/*
 * Checks that the test application is MainApplication and that a LoginActivity built on it has its
 * factory set and shows the Thai hints and button text by default. actAsAndroidVm runs inside the
 * test before the activity is built, and endActivities runs after it.
 */
package com.syvovik.queqboard.scb.view

import android.widget.Button
import android.widget.EditText
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.actAsAndroidVm
import com.syvovik.queqboard.scb.endActivities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun end() = endActivities()

    @Test
    fun launcherShowsTheLoginFormWithItsFactoryInjected() {
        actAsAndroidVm()
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        assertNotNull(activity.factory)
        assertEquals(activity.getString(R.string.login_username_hint_th), activity.findViewById<EditText>(R.id.username).hint)
        assertEquals(activity.getString(R.string.login_password_hint_th), activity.findViewById<EditText>(R.id.password).hint)
        assertEquals(activity.getString(R.string.login_login_button_th), activity.findViewById<Button>(R.id.loginButton).text)
    }
}
