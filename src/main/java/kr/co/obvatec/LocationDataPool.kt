/*
 * Holds the last known position, starting from a fixed default coordinate.
 */
package kr.co.obvatec

import com.google.android.gms.maps.model.LatLng

object LocationDataPool {

    private val defaultLatLng = LatLng(37.5609615, 126.9751701)

    var lastLocation : LatLng = defaultLatLng
}
