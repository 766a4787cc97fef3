/*
 * Turns a voice name and a word into a raw sound resource id by building a field name and reading
 * it reflectively from R.raw. Unknown voice names return R.raw.none at once; a known voice whose
 * word has no matching field also ends as R.raw.none.
 */
package com.syvovik.queqboard.scb.service

import android.util.Log
import com.syvovik.queqboard.scb.R

class SoundSuffixes {
    companion object{
        fun getSoundRes(soundWord: String, soundGender: String): Int {
            var gender: String? = null
            // Prefixes do not all echo their key: "men2019" yields "man2019_", so soundGender
            // "men2019" with soundWord "abc" looks up field "man2019_abc".
            when (soundGender) {
                "men" -> gender = "men2018_"
                "women" -> gender = "women2018_"
                "women2019" -> gender = "woman2019_"
                "man2020" -> gender = "man2020_"
                "men2019" -> gender = "man2019_"
                "woman2019_aor" -> gender = "woman2019_aor_"
            }
            return if (gender == null) {
                R.raw.none
            } else {
                Log.d("SoundSuffixes : ", gender + soundWord)
                getRawId(
                    gender + soundWord,
                    R.raw::class.java
                )
            }
        }

        // Looks up a raw resource id by its field name, falling back to R.raw.none
        private fun getRawId(
            variableName: String,
            c: Class<*>
        ): Int {
            var rid = R.raw.none
            try {
                val field = c.getDeclaredField(variableName)
                rid = field.getInt(field)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return rid
        }
    }
}
