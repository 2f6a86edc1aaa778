/*
 * Keeps the push token in memory only, so it is lost when the process ends.
 */
package kr.co.obvatec

object UserInfoDataPool {
    /** The newest FCM registration token; null until one arrives. */
    var pushToken: String? = null
}
