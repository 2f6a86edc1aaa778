/*
 * Converts dp to pixels by screen density, rounded to the nearest.
 */
package kr.co.obvatec.util

import android.content.Context
import kotlin.math.roundToInt

object ViewUtil {
    fun convertDpToPixel(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
