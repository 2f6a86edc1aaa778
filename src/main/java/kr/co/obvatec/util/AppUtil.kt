/*
 * Answers whether the device's API level is at or above a given level, with shorthands for
 * Lollipop, Marshmallow, Oreo, Q and S.
 */
package kr.co.obvatec.util

import android.os.Build

fun isMoreLollipop() : Boolean = isMoreVersion(Build.VERSION_CODES.LOLLIPOP)
fun isMoreMarshmallow() = isMoreVersion(Build.VERSION_CODES.M)
fun isMoreOreo() = isMoreVersion(Build.VERSION_CODES.O)
fun isMoreAndroidQ() = isMoreVersion(Build.VERSION_CODES.Q)
fun isMoreAndroidS() = isMoreVersion(Build.VERSION_CODES.S)

fun isMoreVersion(versionCode: Int) : Boolean = Build.VERSION.SDK_INT >= versionCode
