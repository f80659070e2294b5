package com.valsalio.didi.main.me.assets

import com.uuzuche.lib_zxing.activity.CaptureActivity

/**
 * Scans a withdrawal address from a QR code, with the camera or from a picture of the album. It
 * finishes with RESULT_OK and the extras result_type (1: read, 2: the picture held no code) and
 * result_string (the address read), as AddAddressActivity expects for its request 1000.
 */
class QRCodeScanActivity : CaptureActivity()
