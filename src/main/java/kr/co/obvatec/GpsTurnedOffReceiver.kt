/*
 * Tells a GpsOnOffListener when GPS stops. It uses GnssStatus.Callback on API 24 and later and
 * GpsStatus.Listener below that. start registers the callback for the running API level and stop
 * removes the same one, so the two are called as a pair.
 */
package kr.co.obvatec

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.os.Build
import androidx.core.content.ContextCompat
import kr.co.obvatec.util.getLocationManager

class GpsTurnedOffReceiver(private val context: Context, val listener: GpsOnOffListener) {

    private val mGnssStatusListener = object : GnssStatus.Callback() {
        override fun onStopped() {
            super.onStopped()
            listener.turnedOff()
        }
    }

    private val mGpsStatusListener = GpsStatus.Listener {
        // Only the stopped event is forwarded. Other GPS status events are ignored.
        when(it) {
            GpsStatus.GPS_EVENT_STOPPED -> {
                listener.turnedOff()
            }
        }
    }

    fun start() {
        // Registers only when fine location permission is granted. Without it, start does nothing
        // and no stop events arrive.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getLocationManager(context).registerGnssStatusCallback(mGnssStatusListener)
            }
            else {
                getLocationManager(context).addGpsStatusListener(mGpsStatusListener)
            }
        }
    }

    fun stop() {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getLocationManager(context).unregisterGnssStatusCallback(mGnssStatusListener)
            }
            else {
                getLocationManager(context).removeGpsStatusListener(mGpsStatusListener)
            }
        }
    }
}
