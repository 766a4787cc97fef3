/*
 * Shows a no-title confirmation dialog for logging out, naming the current user from
 * Parameter.username, with its other labels taken from Language. Cancel only dismisses the dialog.
 * Confirming clears the stored login through Authentication, resets the server settings in
 * Parameter and replaces the hosting activity with LoginActivity.
 */
package com.syvovik.queqboard.scb.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.utility.Authentication
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.LoginActivity

class DialogLogoutFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLogoutStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )

        val view = inflater.inflate(R.layout.dialog_logout, container, false)
        view.findViewById<TextView>(R.id.currentUser).text = Parameter.username
        view.findViewById<TextView>(R.id.confirmLabel).text = Language.logoutConfirmLabel(activity as Context)
        val btnCancelLogout = view.findViewById<TextView>(R.id.cancelLogout)
        btnCancelLogout.text = Language.logoutCancelButton(activity as Context);
        btnCancelLogout.setOnClickListener {
            dismiss()
        }

        val btnSubmitLogout = view.findViewById<TextView>(R.id.submitLogout)
        btnSubmitLogout.text = Language.logoutConfirmButton(activity as Context);
        // The login data is removed and the server is reset to serverType 2 with server PRODUCTION
        // before LoginActivity starts, so the login screen opens with those values. Finishing the
        // hosting activity drops it from the back stack, so Back does not lead to the logged-in
        // screen.
        btnSubmitLogout.setOnClickListener {
            Authentication().removeLoginData()
            Parameter.serverType = 2
            Parameter.server = "PRODUCTION"
            startActivity(
                Intent(activity, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            )
            activity?.finish()
        }

        return view
    }
}
