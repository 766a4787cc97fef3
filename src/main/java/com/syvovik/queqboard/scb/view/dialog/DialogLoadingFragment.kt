/*
 * A DialogFragment with no title bar and its own style that inflates dialog_loading and fills its
 * one label with the loading text Language gives for the host activity.
 */
package com.syvovik.queqboard.scb.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.utility.Language

/**
 * Progress dialog shown while a login request runs.
 */
class DialogLoadingFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it runs here in
        // onCreate and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLogoutStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_loading, container, false)
        // activity is cast to a non-null Context, so building the view while detached from an
        // activity (activity null) throws.
        view.findViewById<TextView>(R.id.loadingLabel).text = Language.loadingLabel(activity as Context)
        return view
    }
}
