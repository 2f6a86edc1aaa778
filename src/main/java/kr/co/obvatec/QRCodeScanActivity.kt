/*
 * Runs a QR/barcode scan screen: it builds a ZXing CaptureManager around the data-bound
 * DecoratedBarcodeView and starts decoding with options read from the launching intent. onCreate
 * then dims the area outside the viewfinder frame, turns on the laser and fills a title, a guide
 * line and an optional description bar from intent string extras. After that, the resume, pause,
 * destroy, save-state and key callbacks are passed on to the CaptureManager or the scanner view.
 * The camera permission result is also passed on, but when the camera was denied for good an
 * explanation dialog comes first.
 */
package kr.co.obvatec

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView
import kr.co.obvatec.databinding.ActivityQrCodeScanBinding

/**
 * Registers itself as the scanner view's torch listener in onCreate; both torch callbacks below
 * are empty.
 */
class QRCodeScanActivity : AppCompatActivity(), DecoratedBarcodeView.TorchListener {
    private val TAG = "QRCodeScanActivity"

    private var binding: ActivityQrCodeScanBinding? = null
    private var switchFlashlightButton: Button? = null
    private var viewfinderView: ViewfinderView? = null
    /**
     * Created only when the binding has a barcodeScannerView; every later call uses ?. so
     * lifecycle forwarding silently does nothing if it was never created.
     */
    private var capture:CaptureManager? = null

    // region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every binding use below, since all of them read this field.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_qr_code_scan)

        if(!hasFlash()) {
            switchFlashlightButton?.visibility = View.GONE
        }

        binding?.barcodeScannerView?.apply {
            setTorchListener(this@QRCodeScanActivity)
        }

        binding?.barcodeScannerView?.let {
            // initializeFromIntent takes scan options from the launching intent and restores state
            // from savedInstanceState on recreation. The manager's own missing-permission dialog
            // is turned off because onRequestPermissionsResult shows the activity's own dialog
            // instead, and decode() starts decoding.
            capture = CaptureManager(this, it)
            capture?.initializeFromIntent(intent, savedInstanceState)
            capture?.setShowMissingCameraPermissionDialog(false)
            capture?.decode()
        }

        // The viewfinder is part of the decorated scanner view's layout, so it can only be found
        // after setContentView.
        viewfinderView = findViewById(R.id.zxing_viewfinder_view)
        viewfinderView?.setMaskColor(ContextCompat.getColor(this, R.color.black_50))
        changeLaserVisibility(true)

        // region title
        binding?.tvTitle?.text = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_TITLE)
        // endregion title

        // region desc bar
        var title = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_GUIDE)
        var descSubject = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_SUBJECT)
        var desc1Symbol = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_1_SYMBOL)
        var desc1 = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_1)
        var desc2Symbol = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_2_SYMBOL)
        var desc2 = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_2)
        var desc3Symbol = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_3_SYMBOL)
        var desc3 = intent.getStringExtra(Constants.INTENT_DATA_QR_CODE_SCAN_DESC_3)

        // Each extra follows the same rule: absent or empty ("" becomes null here) leaves its
        // TextView as the layout defines it, and only a non-empty value makes the view visible and
        // sets its text.
        title?.apply {
            title = if(title?.isNotEmpty() == true) title else null

            title?.let {
                binding?.tvGuide?.visibility = View.VISIBLE
                binding?.tvGuide?.text = title
            }
        }

        descSubject?.apply {
            descSubject = if(descSubject?.isNotEmpty() == true) descSubject else null

            descSubject?.let {
                binding?.tvDescSubject?.visibility = View.VISIBLE
                binding?.tvDescSubject?.text = descSubject
            }
        }

        desc1Symbol?.apply {
            desc1Symbol = if(desc1Symbol?.isNotEmpty() == true) desc1Symbol else null

            desc1Symbol?.let {
                binding?.tvDesc1Symbol?.visibility = View.VISIBLE
                binding?.tvDesc1Symbol?.text = desc1Symbol
            }
        }

        desc1?.apply {
            desc1 = if(desc1?.isNotEmpty() == true) desc1 else null

            desc1?.let {
                binding?.tvDesc1?.visibility = View.VISIBLE
                binding?.tvDesc1?.text = desc1
            }
        }

        desc2Symbol?.apply {
            desc2Symbol = if(desc2Symbol?.isNotEmpty() == true) desc2Symbol else null

            desc2Symbol?.let {
                binding?.tvDesc2Symbol?.visibility = View.VISIBLE
                binding?.tvDesc2Symbol?.text = desc2Symbol
            }
        }

        desc2?.apply {
            desc2 = if(desc2?.isNotEmpty() == true) desc2 else null

            desc2?.let {
                binding?.tvDesc2?.visibility = View.VISIBLE
                binding?.tvDesc2?.text = desc2
            }
        }

        desc3Symbol?.apply {
            desc3Symbol = if(desc3Symbol?.isNotEmpty() == true) desc3Symbol else null

            desc3Symbol?.let {
                binding?.tvDesc3Symbol?.visibility = View.VISIBLE
                binding?.tvDesc3Symbol?.text = desc3Symbol
            }
        }

        desc3?.apply {
            desc3 = if(desc3?.isNotEmpty() == true) desc3 else null

            desc3?.let {
                binding?.tvDesc3?.visibility = View.VISIBLE
                binding?.tvDesc3?.text = desc3
            }
        }

        // Only the subject and the three description texts decide this; symbols alone do not.
        // Example: only desc2Symbol is set, so its TextView is shown but the whole bar is GONE.
        binding?.descBar?.visibility = if((descSubject?.isNotEmpty() == true) || (desc1?.isNotEmpty() == true) || (desc2?.isNotEmpty() == true) || (desc3?.isNotEmpty() == true)) View.VISIBLE else View.GONE
        // endregion desc bar

        // region button
        binding?.btnCancel?.setOnClickListener {
            // Closes the scan screen; nothing here sets a result.
            finish()
        }
        // endregion button
    }

    override fun onResume() {
        super.onResume()
        // Keeps the capture manager in step with the activity so the camera follows resume and
        // pause.
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the manager's state in the bundle that initializeFromIntent receives as
        // savedInstanceState after recreation.
        capture?.onSaveInstanceState(outState)
    }

    override fun onTorchOn() {
    }

    override fun onTorchOff() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets the key first; only when it returns false does the default
        // activity handling run.
        return (binding?.barcodeScannerView?.onKeyDown(keyCode, event) ?: false) || super.onKeyDown(keyCode, event)
    }
    // endregion LifeCycle

    // region Utils
    private fun hasFlash():Boolean{
        return applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun changeLaserVisibility(visible:Boolean) {
        // Shows or hides the moving laser line in the viewfinder; onCreate turns it on.
        viewfinderView?.setLaserVisibility(visible)
    }
    // endregion Utils

    // region callbacks
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult : requestCode : $requestCode , permissions : $permissions , grantResults : ${grantResults}")

        // Here the camera is denied and no rationale may be shown. The explanation dialog is
        // shown first, and CaptureManager gets the result only after the user confirms or cancels.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) == false) {
            // When the activity is finishing or destroyed, no dialog is shown, and the capture
            // manager is not given this result.
            if(!isFinishing && !isDestroyed) {
                // Both the positive click and a cancel pass the original permission result to the
                // manager, so it reacts only after the user closes the dialog; there is no
                // negative action.
                CustomFragmentDialog.newInstance(getString(R.string.camera_permission_denied), getString(R.string.default_alert_dialog_positive_button), null, false).apply {
                    setPositiveListener(View.OnClickListener {
                        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    })
                    setNegativeListener(null)
                    setCancelListener(View.OnClickListener {
                        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    })
                }.show(supportFragmentManager, TAG)
            }
        } else {
            // Granted, or denied while a rationale can still be shown: the result goes straight to
            // the manager.
            capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    // endregion callbacks
}
