package kr.co.obvatec.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import java.net.URISyntaxException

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

/**
 * The link as an intent that only a browsable activity's intent filter can match: a component or
 * selector named in the URL is dropped. A malformed URL gives null.
 */
fun createBrowsableIntent(url: String): Intent? {
    val intent = try {
        Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        return null
    }
    intent.addCategory(Intent.CATEGORY_BROWSABLE)
    intent.component = null
    intent.selector = null
    return intent
}

/** Opens storeUrl followed by the intent's package; nothing opens when it names none or no app can show the page. */
fun openStorePage(context: Context?, intent: Intent, storeUrl: String) {
    intent.`package`?.let {
        try {
            context?.startActivity(Intent(Intent.ACTION_VIEW, (storeUrl + it).toUri()))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
