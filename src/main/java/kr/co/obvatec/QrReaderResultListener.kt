/*
 * Callback contract for a QR read: success with QrData, or failure.
 */
package kr.co.obvatec

import kr.co.obvatec.repository.QrData

interface QrReaderResultListener {
    fun onSuccess(qrData: QrData)
    fun onFailed()
}
