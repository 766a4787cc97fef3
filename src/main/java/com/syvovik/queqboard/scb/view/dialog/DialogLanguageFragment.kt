/*
 * Shows a no-title dialog for choosing the display language, TH or EN, with a row that opens the
 * logout dialog. Its labels come from Language helpers using the hosting activity, and the
 * language currently in Parameter.currentLanguage is drawn in dark green. Tapping a language
 * dismisses the dialog, stores the new code in Parameter.currentLanguage and then notifies the
 * hosting activity through LanguageChangeListener, if the activity implements it.
 */
package com.syvovik.queqboard.scb.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter

class DialogLanguageFragment : DialogFragment() {
    /**
     * The hosting context, set in onAttach; it is null when the context does not implement
     * LanguageChangeListener, and then a language tap still dismisses the dialog and stores the
     * code but notifies no one.
     */
    private var listener: LanguageChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-title DialogLogoutStyle is in place before the dialog itself
        // is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLogoutStyle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? LanguageChangeListener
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
        val view = inflater.inflate(R.layout.dialog_language, container, false)
        view.findViewById<TextView>(R.id.selectLanguageLabel).text =
            Language.selectLanguageConfirmLabel(activity as Context)
        view.findViewById<TextView>(R.id.logoutLabel).text =
            Language.selectLanguageLogout(activity as Context)
        val selectLanguageCancel = view.findViewById<TextView>(R.id.cancelSelectLangague)
        selectLanguageCancel.text = Language.logoutCancelButton(activity as Context);
        selectLanguageCancel.setOnClickListener {
            dismiss()
        }

        view.findViewById<ConstraintLayout>(R.id.logout).setOnClickListener {
            // Any DialogLogoutFragment already registered under the class-name tag is removed
            // first, so repeated taps leave one logout dialog rather than a stack of copies; this
            // language dialog stays open beneath it.
            activity?.supportFragmentManager?.let {
                val prev =
                    it.findFragmentByTag(DialogLogoutFragment::class.java.simpleName)
                if (prev != null) {
                    val ft = it.beginTransaction()
                    ft.remove(prev).commit()
                }

                val dialogFragment = DialogLogoutFragment()
                dialogFragment.show(
                    it.beginTransaction(),
                    DialogLogoutFragment::class.java.simpleName
                );
            }
        }

        view.findViewById<TextView>(R.id.languageTh).apply {
            if (Parameter.currentLanguage == "TH") {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.green_dark))
            }
            // The assignment comes before the callback, so a listener that rebuilds its text from
            // Parameter.currentLanguage already sees the new code; the EN row below works the same
            // way.
            this.setOnClickListener {
                dismiss()
                Parameter.currentLanguage = "TH"
                listener?.onLanguageChange()
            }
        }

        view.findViewById<TextView>(R.id.languageEn).apply {
            if (Parameter.currentLanguage == "EN") {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.green_dark))
            }
            this.setOnClickListener {
                dismiss()
                Parameter.currentLanguage = "EN"
                listener?.onLanguageChange()
            }
        }

        return view
    }

    /**
     * Implemented by the hosting activity to refresh itself after a language change; it takes no
     * argument, so the new code has to be read from Parameter.currentLanguage.
     */
    interface LanguageChangeListener {
        fun onLanguageChange()
    }
}
