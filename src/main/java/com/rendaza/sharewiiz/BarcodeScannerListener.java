/*
 * Callback interface that receives the text content of a scanned barcode.
 */
package com.rendaza.sharewiiz;

public interface BarcodeScannerListener {
    public void barcodeScanned(String Content);
}
