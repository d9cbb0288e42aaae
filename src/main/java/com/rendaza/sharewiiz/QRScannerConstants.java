/*
 * Holds the string keys for a QR scan's result, result type, error info and scan modes.
 */
package com.rendaza.sharewiiz;

public interface QRScannerConstants
{
	public final static String SCAN_RESULT = "SCAN_RESULT";
	public final static String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
	public final static String ERROR_INFO = "ERROR_INFO";
	public final static String SCAN_MODES = "SCAN_MODES";
}
