/*
 * Wraps Firebase Remote Config in a process-wide singleton. init must run before fetch, activate
 * or getString, because those use lateinit fields that throw UninitializedPropertyAccessException
 * until init assigns them. fetch downloads values, activate applies them and reports to an
 * activity-bound listener, and getString reads one key.
 */
package kr.co.obvatec

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfigManager {
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private lateinit var remoteConfigSettings: FirebaseRemoteConfigSettings

    companion object {
        private var instance: RemoteConfigManager? = null
        /**
         * Fast path returns an existing instance; otherwise it locks on the companion and checks
         * again, so racing callers end up sharing one object.
         */
        fun getInstance(): RemoteConfigManager {
            instance?.let {
                return it
            } ?: run {
                synchronized(this) {
                    if(instance == null) {
                        instance = RemoteConfigManager()
                    }
                    return instance!!
                }
            }
        }
    }

    fun init() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(600)
            .build()
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        // Keys with no fetched or activated value fall back to these XML defaults in getString.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun fetch() {
        // Fetched values stay inactive until activate is called.
        remoteConfig.fetch()
    }

    fun activate(activity: Activity, onCompleteListener:OnCompleteListener<Boolean>) {
        // The listener is bound to the activity, so the Tasks API drops it when that activity
        // stops.
        remoteConfig.activate().addOnCompleteListener(activity, onCompleteListener)
    }

    fun getString(key:String):String {
        return remoteConfig.getString(key)
    }
}
