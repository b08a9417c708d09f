/*
 * Full-screen activity that scans one barcode with ZXing and hands its text back to the caller,
 * then closes. The camera runs only between onResume and onPause.
 */
package com.norvarix.obc.tracking.ui.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarCodeScannerActivity : Activity(), ZXingScannerView.ResultHandler {

    companion object {
        const val TEXT_RESULT = "text"
        const val BARCODE_REQUEST = 999
    }

    lateinit var scanner: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scanner = ZXingScannerView(this)
        scanner.setAutoFocus(true)
        setContentView(scanner)
    }

    override fun onResume() {
        super.onResume()

        // The handler is registered on every resume before the camera starts, so scans keep
        // reaching handleResult after the activity returns to the foreground.
        scanner.setResultHandler(this)
        scanner.startCamera()
    }

    override fun onPause() {
        super.onPause()

        scanner.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        val output = Intent()
        output.putExtra(TEXT_RESULT, rawResult.text)
        // The result code sent back is BARCODE_REQUEST (999), not RESULT_OK, so the caller must
        // compare resultCode with 999 and read the TEXT_RESULT extra.
        setResult(BARCODE_REQUEST, output)
        finish()

        scanner.resumeCameraPreview(this)
    }

}
