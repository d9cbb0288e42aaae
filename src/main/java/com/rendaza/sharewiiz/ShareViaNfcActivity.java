/*
 * Handles both writing and reading NFC tags in one activity. WriteNFCTag stores the message and
 * callback in static fields and enables foreground dispatch, so the next tag relaunches this
 * activity with a writeNFCRequest extra. onNewIntent swaps in that intent, and onResume writes or
 * formats the tag, reports through the callback and finishes. Without a pending write, onResume
 * reads plain-text NDEF records, removes duplicates and passes each non-blank text to
 * ShareService.Provider.
 */
package com.rendaza.sharewiiz;

import SyteRa.HelperTools;
import SyteRa.IGenericEventHandler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.widget.Toast;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;
import java.util.List;

public class ShareViaNfcActivity extends Activity 
{
	/**
	 * Pending write message, set by WriteNFCTag and cleared after one write attempt or by
	 * CancelAllNfcWriteRequests.
	 */
	private static NdefMessage NfcMessageToWrite = null;
	private static IGenericEventHandler NfcWriteCallbackEvent = null;
	/**
	 * Error from the latest write attempt, or null when it succeeded.
	 */
	private static Exception LastError = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.from_nfc_activity);
	}

	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	    // get intent
	    Intent intent = getIntent();

	    // get tag
	    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

	    boolean isWriteNfcRequest = false;
	    // Only the extra's presence matters, not its value. If reading it throws, the activity
	    // takes the read path.
	    try { isWriteNfcRequest = intent.getStringExtra("writeNFCRequest") != null; } catch (Exception exp) {}
	    
		// A write request with no pending message, for example after a cancel, falls through to
		// the read branch.
		if (isWriteNfcRequest && NfcMessageToWrite != null)
	    {
			FormatWriteNFCTag(tag, NfcMessageToWrite);
			// The message is cleared before the callback, so resuming again with the same intent
			// does not write a second time.
			NfcMessageToWrite = null;
			
			if (NfcWriteCallbackEvent != null)
			{
				// The callback gets "Success", or "Error: " followed by the exception message.
				String result = "Success";
				if (LastError != null) { try { result = "Error: " + LastError.getMessage(); } catch (Exception exp) {} }
				NfcWriteCallbackEvent.OnEvent(this, result);
			}
			
			finish();
	    }
		else //read nfc tag
	    {
		    // Only NDEF intents with MIME type text/plain are read. Any other intent leaves the
		    // activity open.
		    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && "text/plain".equals(intent.getType())) 
		    {
		        Ndef ndefTag = Ndef.get(tag);
		        if (ndefTag != null) 
		        {
		        	// The cached message is the one read when the tag was discovered, so no
		        	// connect call is needed.
		        	NdefMessage ndefMessage = ndefTag.getCachedNdefMessage();
		        	if (ndefMessage != null)
		        	{
			            List<String> uris = new ArrayList<String>();

			            for (NdefRecord record : ndefMessage.getRecords()) 
			            {
			                String strRecord = readText(record);
			                // Duplicate texts are skipped and first-seen order is kept.
			                if (!uris.contains(strRecord)) uris.add(strRecord);
			            }
			            
			            for (String uri : uris)
			            {
				            // If no Provider is set, the texts are dropped.
				            if (ShareService.Provider != null) { if (!HelperTools.IsNullOrWhiteSpace(uri)) ShareService.Provider.OnNFCReceive(uri); }
			            }
	
		    	        // The activity finishes only when the tag held a cached message.
		    	        finish();
		        	}
		        }
		    }
	    }
	}
	
	public static void CancelAllNfcWriteRequests()
	{
		try
		{
			NfcMessageToWrite = null;
		}
		catch (Exception e) {}
	}
	
	public static void WriteNFCTag(NdefMessage NfcMessageToWrite, IGenericEventHandler NfcWriteCallbackEvent, Activity act)
	{
        ShareViaNfcActivity.NfcMessageToWrite = NfcMessageToWrite;
        ShareViaNfcActivity.NfcWriteCallbackEvent = NfcWriteCallbackEvent;
        
		// ShareService.ShareServiceInstance serves as the Context here, so the service must
		// already exist.
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ShareService.ShareServiceInstance);
		// With SINGLE_TOP, a running instance on top gets onNewIntent instead of a new copy being
		// started.
		Intent intent = new Intent(ShareService.ShareServiceInstance, ShareViaNfcActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("writeNFCRequest", "true");
		
        // FLAG_UPDATE_CURRENT puts the latest extras into an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(ShareService.ShareServiceInstance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        
		// Dispatch only works while act is in the foreground. The ACTION_TAG_DISCOVERED filter
		// matches any tag.
		adapter.enableForegroundDispatch(act, pendingIntent, new IntentFilter[] { tagFilter }, null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    // onResume, which runs next, reads the tag from getIntent()
	    setIntent(intent);
	    // A toast is shown for every new intent.
	    AndroidTools.ShowToastMsg(this, "New Intent Triggered!", Toast.LENGTH_LONG);
	}
	
	//used to write a message to an nfc tag
	public static void FormatWriteNFCTag(Tag tag, NdefMessage message) 
	{
	    // Resetting here keeps the callback reporting only this attempt.
	    LastError = null;
	    try 
	    {
	        Ndef ndef = Ndef.get(tag);
	        if (ndef != null)
	        {
	            ndef.connect();
	            if (!ndef.isWritable()) 
	            {
	                throw new Exception("Tag is not writable");
	            }
	            
	            // A message bigger than the tag's capacity, such as 40 bytes against a max of 32,
	            // is rejected before writing.
	            int size = message.toByteArray().length;
	            if (ndef.getMaxSize() < size)
	            {
	                throw new Exception("Tag does not have enough free space.");
	            }
	            
	            try 
	            {
	                ndef.writeNdefMessage(message);} 
	            catch (Exception ex) 
	            {
	            	// Write failures are recorded in LastError instead of thrown, and the
	            	// connection is closed either way.
	            	LastError = ex;}
	            finally {   ndef.close(); }
	        } 
	        else
	        {
	            // A tag without NDEF support but able to be formatted is formatted and given the
	            // message in one step.
	            NdefFormatable ndefFormatable = NdefFormatable.get(tag);
	            if (ndefFormatable == null) throw new Exception("Tag is not writable");
	            
	            try 
	            {
	                ndefFormatable.connect();
	                ndefFormatable.format(message);
	            } catch (Exception ex) { LastError = ex; } 
	            finally { ndefFormatable.close(); }
	        }
	    } 
	    catch (Exception ex) { LastError = ex; }
	}
	
	
	//this function is used to read a message from the nfc
	private String readText(NdefRecord record) 
	{
	    // Per the NFC Forum Text record layout, bit 7 of the status byte picks UTF-16 over UTF-8,
	    // and bits 0-5 give the language code length.
	    byte[] payload = record.getPayload();
	    String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
	    // Example: status byte 0x02 means UTF-8 with a 2-byte language code, so the text starts at
	    // payload index 3.
	    int languageCodeLength = payload[0] & 63;
	    String text="";
	    try
	    {
	    	// If decoding fails, the whole payload is decoded as UTF-8, or an empty string is
	    	// returned if that fails too.
	    	text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
	    } 
	    catch (Exception ex) { try { text = new String(payload, "UTF-8"); } catch (Exception exp) { text = ""; } } 
	    
	    return text;
	}
}
