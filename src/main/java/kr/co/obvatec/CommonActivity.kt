/*
 * Gives the web view screens one pending file pick and two dialog helpers. showFileChooser keeps
 * the page's callback and starts a system picker. onActivityResult hands the picked items back and
 * clears the callback, so it lives only between those two calls. The dialog helpers build a
 * CustomFragmentDialog with one or two buttons and show it under a shared tag.
 */
package kr.co.obvatec

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the web view screens: the file chooser and the message dialogs that CommonChromeClient
 * opens for the page.
 */
open class CommonActivity : AppCompatActivity() {
    /**
     * The page's waiting file request, held until the picker's result arrives; null when nothing
     * is waiting.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** The chosen file goes to the callback, or null when the picker is cancelled. */
    fun showFileChooser(callback: ValueCallback<Array<Uri>>?) {
        // An earlier request that is still waiting is answered with null first, so it is not left
        // unanswered when a new one replaces it.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // parseResult gives null when the picker is cancelled or returns nothing, so the page
            // still hears back. Clearing the field afterwards keeps the callback from being called
            // twice.
            filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            filePathCallback = null
        }
    }

    fun showAlertDialog(message: String?, posButton: String?, positiveListener: View.OnClickListener?, cancelListener: View.OnClickListener?) {
        // Passes no negative button text, and the cancel action gets its own listener.
        CustomFragmentDialog.newInstance(message, posButton, null, false).apply {
            setPositiveListener(positiveListener)
            setCancelListener(cancelListener)
        }.show(supportFragmentManager, TAG_DIALOG)
    }

    fun showAlertDialogConfirm(message: String?, posButton: String?, negButton: String?, positiveListener: View.OnClickListener?, negativeListener: View.OnClickListener?) {
        CustomFragmentDialog.newInstance(message, posButton, negButton, true).apply {
            setPositiveListener(positiveListener)
            setNegativeListener(negativeListener)
            // Cancelling runs the negative listener too, so backing out acts like the negative
            // button.
            setCancelListener(negativeListener)
        }.show(supportFragmentManager, TAG_DIALOG)
    }

    companion object {
        const val REQUEST_FILE_CHOOSER = 7001
        private const val TAG_DIALOG = "CommonActivityDialog"
    }
}
