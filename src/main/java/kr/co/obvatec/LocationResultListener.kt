/*
 * Callback for a location request: a position, a failure, or permission denial.
 */
package kr.co.obvatec

import com.google.android.gms.maps.model.LatLng

interface LocationResultListener {
    fun onSuccess(latLng: LatLng)
    fun onFailed()
    fun onDenied()
}
