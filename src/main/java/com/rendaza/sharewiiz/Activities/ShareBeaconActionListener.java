/*
 * Carries out the action picked in the ShareBeacon actions dialog for one beacon ID: copy the bare
 * code, copy its link, or write the link to an NFC tag. The link is the fixed beacon URL prefix
 * followed by the ID.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.KeyValuePair;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

import java.util.ArrayList;
import java.util.List;

class ShareBeaconActionListener implements android.content.DialogInterface.OnClickListener
{
	final OtherListLongClickListener longClickListener;
	/**
	 * Beacon ID with its "ShareBeacon ID = " prefix already stripped by the long-click handler.
	 */
	final String sbID;

	/**
	 * which follows the item order in OtherListLongClickListener: 0 copies the code, 1 the link, 2 writes an
	 * NFC tag.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == 0) /* ShareBeacon Code */
		{
			AndroidTools.CopyToClipboard(longClickListener.shareActivity, "ShareBeacon Code", sbID);
		}else if (which == 1) /* ShareBeacon Url */
		{
			AndroidTools.CopyToClipboard(longClickListener.shareActivity, "ShareBeacon Url", "http://beacon.example/sb/" + sbID);
		}else if (which == 2) /* Write to NFC Tag */
		{
            try{
    			String sburl = "http://beacon.example/sb/" + sbID;
            	// The NFC payload is two pairs in order: the beacon link tagged "text", then the
            	// app's package name tagged "app".
            	List<KeyValuePair<String,String>> nfcData= new ArrayList<KeyValuePair<String,String>>();
        		nfcData.add(new KeyValuePair<String, String>(sburl, "text"));
        		nfcData.add(new KeyValuePair<String,String>("com.rendaza.sharewiiz", "app"));
        		AndroidTools.WriteToNFCTag(nfcData, longClickListener.shareActivity);
            }catch(Exception e){
                // A failed write is reported by a toast on the main activity instance; a failure
                // to show that toast is ignored.
                try{
	            	AndroidTools.ShowToastMsg(MainActivity.MainActivityInstance, "Failed to write data. Please try again.", Toast.LENGTH_LONG);
                } catch(Exception e1) {}
            }
		}
	}

	ShareBeaconActionListener(OtherListLongClickListener listener, String beaconID)
	{
		longClickListener =listener;
		sbID = beaconID;
	}
}
