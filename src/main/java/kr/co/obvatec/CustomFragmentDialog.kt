/*
 * Shows a message dialog that back press and outside touches can't close. It has one action
 * button, or two in confirm mode, plus a cancel button. newInstance packs the message, labels and
 * mode into arguments, and onCreateDialog reads them back each time the dialog is built. Click
 * listeners live only in fields filled by the setters, not in arguments. Each button calls its
 * listener first and then dismisses the dialog.
 */
package kr.co.obvatec

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kr.co.obvatec.databinding.LayoutCustomDialogBinding
import kr.co.obvatec.util.ViewUtil

class CustomFragmentDialog : DialogFragment() {

    /**
     * Filled from arguments in onCreateDialog. A null label falls back to a default string
     * resource.
     */
    private var message: String? = null
    private var posButton: String? = null
    private var negButton: String? = null
    private var isConfirm: Boolean = false

    private var positive_Listener: View.OnClickListener? = null
    private var negative_Listener: View.OnClickListener? = null
    private var cancel_Listener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            message = it.getString(KEY_MESSAGE)
            posButton = it.getString(KEY_POSBUTTON)
            negButton = it.getString(KEY_NEGBUTTON)
            isConfirm = it.getBoolean(KEY_CONFIRM)
        }

        val binding = LayoutCustomDialogBinding.inflate(LayoutInflater.from(context))

        val dialogBuilder = AlertDialog.Builder(requireActivity())

        dialogBuilder.setView(binding.root)
        val dialog = dialogBuilder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the flag is
        // cleared here as well as on the dialog.
        isCancelable = false

        binding.tvMessage.text = message

        // One-button mode removes btnLeft and gives btnRight a 40 dp top margin through ViewUtil.
        // The margin is skipped while context is null.
        if (!isConfirm) {
            binding.btnRight.text = posButton ?: getString(R.string.default_alert_dialog_positive_button)
            binding.btnCancel.setOnClickListener {
                cancel_Listener?.onClick(it)
                // Dismisses only if the dialog is still showing, so nothing happens when the
                // listener has already closed it.
                dialog.takeIf { it.isShowing }?.dismiss()
            }
            binding.btnRight.setOnClickListener {
                positive_Listener?.onClick(it)
                dialog.takeIf { it.isShowing }?.dismiss()
            }
            binding.btnLeft.visibility = View.GONE
            binding.run {
                context?.let { context ->
                    btnRight.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        setMargins(ViewUtil.convertDpToPixel(context, 0), ViewUtil.convertDpToPixel(context, 40),
                            ViewUtil.convertDpToPixel(context, 0), ViewUtil.convertDpToPixel(context, 0))
                    }
                }
            }
        }
        else {
            // Confirm mode: btnLeft calls the negative listener and btnRight the positive one, and
            // both labels have defaults.
            binding.btnLeft.text = negButton ?: getString(R.string.default_alert_dialog_negative_button)
            binding.btnRight.text = posButton ?: getString(R.string.default_alert_dialog_positive_button)
            binding.btnCancel.setOnClickListener {
                cancel_Listener?.onClick(it)
                dialog.takeIf { it.isShowing }?.dismiss()
            }
            binding.btnLeft.setOnClickListener {
                negative_Listener?.onClick(it)
                dialog.takeIf { it.isShowing }?.dismiss()
            }
            binding.btnRight.setOnClickListener {
                positive_Listener?.onClick(it)
                dialog.takeIf { it.isShowing }?.dismiss()
            }
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Commits with state loss allowed, so calling show after the host saved its state does not
        // throw. The dialog may be absent after a restore.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    /**
     * A null argument is ignored. Because of that, an earlier listener can't be cleared through
     * this setter or the two below.
     */
    fun setPositiveListener(positiveListener: View.OnClickListener?) {
        positiveListener?.let {
            positive_Listener = it
        }
    }

    fun setNegativeListener(negativeListener: View.OnClickListener?) {
        negativeListener?.let {
            negative_Listener = it
        }
    }

    fun setCancelListener(cancelListener: View.OnClickListener?) {
        cancelListener?.let {
            cancel_Listener = it
        }
    }

    companion object {
        const val KEY_MESSAGE = "MESSAGE"
        const val KEY_POSBUTTON = "POSBUTTON"
        const val KEY_NEGBUTTON = "NEGBUTTON"
        const val KEY_CONFIRM = "CONFIRM"

        @JvmStatic
        fun newInstance(message: String?, posButton: String?, negButton: String?, isConfirm: Boolean) : CustomFragmentDialog {
            return CustomFragmentDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_MESSAGE, message)
                    putString(KEY_POSBUTTON, posButton)
                    putString(KEY_NEGBUTTON, negButton)
                    putBoolean(KEY_CONFIRM, isConfirm)
                }
            }
        }
    }
}
