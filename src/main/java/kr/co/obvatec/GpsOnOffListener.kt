/*
 * Callback for when GPS stops.
 */
package kr.co.obvatec

interface GpsOnOffListener {
    fun turnedOff()
}
