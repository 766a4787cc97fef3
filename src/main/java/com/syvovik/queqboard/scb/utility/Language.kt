/*
 * Maps UI labels and login error text to string resources, choosing between an _en and a _th
 * variant by the code in Parameter.currentLanguage. The code is read fresh on every call, so a
 * change takes effect the next time a label is fetched. Each function is a separate lookup, and
 * loginErrorMessage and roomType first branch on another value (the message text or
 * Parameter.roomType). Nothing is cached and no state is held beyond the shared Parameter values,
 * so calls may come in any order. The fallback for an unrecognised code differs from function to
 * function, as noted at each one.
 */
package com.syvovik.queqboard.scb.utility

import android.content.Context
import com.syvovik.queqboard.scb.R

object Language {

    /**
     * Only an exact, case-sensitive "EN" picks the _en resource; any other code, such as "en" or a
     * newly added code, falls through to _th.
     */
    fun loginUsernameHint (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "EN" -> {
                context.resources.getString(R.string.login_username_hint_en)
            }
            else -> {
                context.resources.getString(R.string.login_username_hint_th)
            }
        }
    }

    fun loginPasswordHint (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "EN" -> {
                context.resources.getString(R.string.login_password_hint_en)
            }
            else -> {
                context.resources.getString(R.string.login_password_hint_th)
            }
        }
    }

    /**
     * Unlike the two hints above, the test is on "TH" and everything else gets _en, so a code such
     * as "JP" yields _en text here but _th text for the username and password hints.
     */
    fun loginStationCodeHint (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.login_station_code_hint_th)
            }
            else -> {
                context.resources.getString(R.string.login_station_code_hint_en)
            }
        }
    }

    /**
     * Same "EN"-first rule as the username hint, with _th as the fallback.
     */
    fun loginLoginButtion (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "EN" -> {
                context.resources.getString(R.string.login_login_button_en)
            }
            else -> {
                context.resources.getString(R.string.login_login_button_th)
            }
        }
    }

    /**
     * Turns a raw failure message into display text: null gives a fixed resource, known network
     * phrases map to error-code resources, and any other text is returned unchanged.
     */
    fun loginErrorMessage (context: Context, message: String?) : String {
        var returnString = ""
        if (message == null) {
            returnString = context.resources.getString(R.string.login_error_null_message)
        } else {
            // Checks run top to bottom and stop at the first hit, and contains with ignoreCase
            // false is case-sensitive, so "Timeout" with a capital T matches none of the timeout
            // branches. The error-code resources are the same for every language.
            if (message.contains("No address associated with hostname", false)) {
                returnString = context.resources.getString(R.string.text_error_e0003)
            } else if (message.contains("by peer", false)) {
                returnString = context.resources.getString(R.string.text_error_e0001)
            } else if (message.contains("after 60000ms", false)) {
                // Several phrasings share the e0001 text. "Read timed out after 60000ms" hits this
                // branch first, while "connect timed out" misses this and the "timeout" check and
                // lands on the "timed out" check, with the same result.
                returnString = context.resources.getString(R.string.text_error_e0001)
            } else if (message.contains("timeout", false)) {
                returnString = context.resources.getString(R.string.text_error_e0001)
            } else if (message.contains("timed out", false)) {
                returnString = context.resources.getString(R.string.text_error_e0001)
            } else if (message.contains("Invalid input value", false)) {
                // Only this branch of the message mapping depends on language, and it falls back
                // to _th for any code other than "EN".
                returnString = when(Parameter.currentLanguage) {
                    "EN" -> {
                        context.resources.getString(R.string.login_error_invalid_input_en)
                    }
                    else -> {
                        context.resources.getString(R.string.login_error_invalid_input_th)
                    }
                }
            } else {
                // Unmatched text, such as a server-supplied message, is shown as is, in whatever
                // language it arrived in.
                returnString = message
            }
        }
        return returnString
    }

    /**
     * "EN"-first with a _th fallback, like the login strings.
     */
    fun dialogOkLabel (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "EN" -> {
                context.resources.getString(R.string.dialog_ok_label_en)
            }
            else -> {
                context.resources.getString(R.string.dialog_ok_label_th)
            }
        }
    }

    /**
     * From here on, most lookups test for "TH" and give _en for any other code.
     */
    fun queueNumber (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.queue_number_th)
            }
            else -> {
                context.resources.getString(R.string.queue_number_en)
            }
        }
    }

    /**
     * Picks the wording by Parameter.roomType first, then by language, with _en unless the code is
     * "TH".
     */
    fun roomType (context: Context) : String {
        return when(Parameter.roomType) {
            "room" -> {
                when(Parameter.currentLanguage) {
                    "TH" -> {
                        context.resources.getString(R.string.room_type_room_th)
                    }
                    else -> {
                        context.resources.getString(R.string.room_type_room_en)
                    }
                }
            }
            "lane" -> {
                when(Parameter.currentLanguage) {
                    "TH" -> {
                        context.resources.getString(R.string.room_type_lane_th)
                    }
                    else -> {
                        context.resources.getString(R.string.room_type_lane_en)
                    }
                }
            }
            "blank" -> {
                ""
            }
            else -> {
                // Any room type other than the three named reuses the "room" resources, so only
                // the exact value "blank" leaves the label empty.
                when(Parameter.currentLanguage) {
                    "TH" -> {
                        context.resources.getString(R.string.room_type_room_th)
                    }
                    else -> {
                        context.resources.getString(R.string.room_type_room_en)
                    }
                }
            }
        }
    }

    fun callQueue (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.call_queue_th)
            }
            else -> {
                context.resources.getString(R.string.call_queue_en)
            }
        }
    }

    fun missedQueue (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.missed_queue_th)
            }
            else -> {
                context.resources.getString(R.string.missed_queue_en)
            }
        }
    }

    fun loadingLabel (context: Context) : String {
        return when(Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.loading_label_th)
            }
            else -> {
                context.resources.getString(R.string.loading_label_en)
            }
        }
    }

    /**
     * The three logout dialog strings are fetched separately but share the same "TH" test, so for
     * a given code they always come out in the same language.
     */
    fun logoutConfirmButton (context: Context) : String {
        return when (Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.logout_dialog_confirm_button_th)
            }
            else -> {
                context.resources.getString(R.string.logout_dialog_confirm_button_en)
            }
        }
    }

    fun logoutConfirmLabel (context: Context) : String {
        return when (Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.logout_dialog_confirm_label_th)
            }
            else -> {
                context.resources.getString(R.string.logout_dialog_confirm_label_en)
            }
        }
    }

    fun logoutCancelButton (context: Context) : String {
        return when (Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.logout_dialog_cancel_button_th)
            }
            else -> {
                context.resources.getString(R.string.logout_dialog_cancel_button_en)
            }
        }
    }

    /**
     * The code in effect at call time decides the text, so a label already on screen keeps its old
     * wording after Parameter.currentLanguage changes until it is fetched again.
     */
    fun selectLanguageConfirmLabel (context: Context) : String {
        return when (Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.select_language_label_th)
            }
            else -> {
                context.resources.getString(R.string.select_language_label_en)
            }
        }
    }

    /**
     * Same "TH" test with an _en fallback as the confirm label, so the two language-selection
     * strings always match.
     */
    fun selectLanguageLogout (context: Context) : String {
        return when (Parameter.currentLanguage) {
            "TH" -> {
                context.resources.getString(R.string.select_language_logout_th)
            }
            else -> {
                context.resources.getString(R.string.select_language_logout_en)
            }
        }
    }

}
