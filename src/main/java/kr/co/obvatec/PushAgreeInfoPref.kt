/*
 * Keeps one boolean, the notification agreement, in a private preferences file named after the
 * tag; it reads true until a value is saved.
 */
package kr.co.obvatec

import android.content.Context
import android.content.SharedPreferences

// 알림 수신 여부 SharedPreferences

class PushAgreeInfoPref (context: Context) {
    private val TAG = "PushAgreeInfoPref"

    private val preferences: SharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    private val PREF_KEY_PUSH_AGREE = "PREF_KEY_PUSH_AGREE"

    var pushAgree: Boolean
        get() {
            return preferences.getBoolean(PREF_KEY_PUSH_AGREE, true)
        }
        set(value) {
            val editor = preferences.edit()
            editor.putBoolean(PREF_KEY_PUSH_AGREE, value)
            // apply saves in the background, while later reads through these preferences see the
            // new value at once.
            editor.apply()
        }
}
