package com.rendaza.sharewiiz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class NfcTransfer {

	public static final String MIME_TEXT_PLAIN = "text/plain";

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] exchangeFilters;
	private Context context;

	public NfcTransfer (Context _context) {
		context = _context;
	}

	/**
	 * Static so callers can check before creating a transfer; false below API 10, with no adapter,
	 * or with NFC switched off.
	 */
	public static boolean isNfcDeviceEnabled (Context _context) {
		// confirm API level is >= 10 and that an nfc device is on/in device
		boolean enable = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(_context);
			if (nfcAdapter != null && nfcAdapter.isEnabled()) {
				enable = true;
			}
		}
		return enable;
	}

	public void initializeNfcTransfer (Class _classReceiver) {
		// getDefaultAdapter returns null on devices without NFC hardware.
		nfcAdapter = NfcAdapter.getDefaultAdapter(context);

		// pending intent that brings the given activity to the top
		pendingIntent = PendingIntent.getActivity(context, 0, 
				new Intent(context, _classReceiver).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// define intent filters for exchanges
		IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		ndefDetected.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// addDataType declares MalformedMimeTypeException, which is why it sits in a try.
			ndefDetected.addDataType(MIME_TEXT_PLAIN);
		}
		catch (Exception e) {
		}
		exchangeFilters = new IntentFilter[]{ndefDetected};
	}

	// push the message over NFC while the activity is in the foreground
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void startNfcTransfer (Activity _activity, String _messageText) {

		// API 14 and up use setNdefPushMessage; older levels use the deprecated foreground push,
		// which only works while the activity is in the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			nfcAdapter.setNdefPushMessage(createMessage(_messageText), _activity);
		else
		{
			nfcAdapter.enableForegroundNdefPush(_activity, createMessage(_messageText));
		}
	}

	// Stop NFC transfers if active: withdraws the message that startNfcTransfer pushes.
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void stopNfcTransfer (Activity _activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			nfcAdapter.setNdefPushMessage(null, _activity);
		else
			nfcAdapter.disableForegroundNdefPush(_activity);
	}

	// create an ndef message containing a text record with _textValue
	private NdefMessage createMessage (String _textValue) {
		NdefRecord[] textRecord = { createRecord(_textValue) };
		return new NdefMessage(textRecord);
	}

	/*
	 * Create a text NdefRecord containing the current value of the _textValue param
	 */
	private NdefRecord createRecord (String _textValue) {
		NdefRecord ndefRecord = null;
		try {
			// get a byte array in the default charset containing our message
			byte[] textBytes = _textValue.getBytes();

			// the language code
			byte[] languageBytes = "en".getBytes("US-ASCII");

			// the length of the lang-code followed by the text payload length
			int languageLength = "en".length();
			// Example: text "hi" gives 1 + 2 + 2 = 5 payload bytes: the status byte 2, then "en",
			// then "hi".
			int textLength = textBytes.length;

			// 1 (status byte) + lang + text payload size
			byte[] textMessagePayloadRecord  = new byte[ 1 + languageLength + textLength ];
			// The status byte holds only the language length; bit 7 stays clear, which marks the
			// text as UTF-8.
			textMessagePayloadRecord[0] = (byte) languageLength; 

			// fill the NDEF Record with the text language - skip the length byte
			System.arraycopy(languageBytes, 0, textMessagePayloadRecord, 1, languageLength);

			// with this text, skip the length byte and the language bytes
			System.arraycopy(textBytes, 0, textMessagePayloadRecord, 1 + languageBytes.length, textLength);

			// get a shiny new record
			ndefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], textMessagePayloadRecord);
		}
		catch (Exception e) {
		}

		// Null when building the record threw an exception.
		return ndefRecord;
	}

}
