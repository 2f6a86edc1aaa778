package kr.co.obvatec

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

val KEY_PUSH_START = "KEY_PUSH_START"
val KEY_PUSH_DATA_URL = "KEY_PUSH_DATA_URL"

/**
 * The token is fetched asynchronously. On failure the error goes to Crashlytics and the stored
 * token is left unchanged.
 */
fun requestFirebaseInstanceId() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener {
        if (!it.isSuccessful) {
            Log.e(
                "getFirebaseInstanceId",
                "getInstanceId failed", it.exception
            )

            // The exception is reported wrapped in a new Throwable.
            it.exception?.let { exception -> FirebaseCrashlytics.getInstance().recordException(Throwable(exception)) }
            return@addOnCompleteListener
        }

        UserInfoDataPool.pushToken = it.result
        Log.e("getFirebaseInstanceId", "NewToken received")
    }
}
