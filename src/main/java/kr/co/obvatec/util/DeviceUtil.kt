/*
 * Small device helpers. getUserAgent needs BaseApplication's context to be available before it is
 * called, and getLocationManager casts the location system service.
 */
package kr.co.obvatec.util

import android.content.Context
import android.location.LocationManager
import android.webkit.WebSettings
import kr.co.obvatec.BaseApplication

/** The device's web view user agent. */
fun getUserAgent(): String = WebSettings.getDefaultUserAgent(BaseApplication.getAppContext())

fun getLocationManager(context: Context): LocationManager =
    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
