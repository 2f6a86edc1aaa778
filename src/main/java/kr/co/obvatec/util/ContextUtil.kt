package kr.co.obvatec.util

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

fun isAliveContext(context: Context?): Boolean = getActivity(context)
    ?.run { !isFinishing && !isDestroyed }
    ?: false

/**
 * Follows ContextWrapper base contexts down to an AppCompatActivity. An application context gives
 * null, so the toast helpers show nothing for it.
 */
fun getActivity(ctx: Context?): AppCompatActivity? = when (ctx) {
    is AppCompatActivity -> ctx
    is ContextWrapper -> getActivity(ctx.baseContext)
    else -> null
}

fun isResolveStart(context: Context?, intent: Intent?): Boolean = safeLet(
    context,
    intent
) { safeContext, safeIntent -> safeIntent.resolveActivity(safeContext.packageManager) != null } ?: false
