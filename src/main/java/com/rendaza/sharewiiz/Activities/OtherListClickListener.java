/*
 * Handles taps in the share activity's "other" list by matching each item's display text.
 * Beacon-ID generation and QR-code sharing run on background threads behind a "Please Wait..."
 * progress dialog, and both jobs get this listener, through which they reach the activity. The
 * email and SMS items only flip send flags on the activity.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

class OtherListClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final ShareActivity shareActivity;

	public void onItemClick(AdapterView<?> parent, View view, final int itemPosition, long itemId)
    {
        try
        {
            // Items are matched by their exact label text, so a label change in the adapter must
            // be made here too.
            String itemText = shareActivity.otherAdapter.getItem(itemPosition);
            if (itemText.equals("Generate ShareBeacon ID"))
            {
                shareActivity.ShowProgressDialog("Please Wait...");
                (new Thread(new ShareBeaconIdRunnable(this, itemPosition))).start();
            }
            else if (itemText.equals("QR Code"))
            {
                ((ListView)parent).setItemChecked(itemPosition, false);
                // The QR row was unchecked just above, so it works as an action and not as a
                // choice; the activity goes to the thread as Args[0].
                shareActivity.ShowProgressDialog("Please Wait...");
                (new Thread(new QRCodeShareThread(this, new Object[] {
                	shareActivity
            	}))).start();
            }
            else if (itemText.equals("Send by Email"))
            {
                // Each tap flips the email flag. Turning it on opens the address picker, seeded
                // with the saved addresses. Turning it off sets the label of the list's first
                // child view back to "Send by Email".
                shareActivity.SendWithEmail = !shareActivity.SendWithEmail;
                if (shareActivity.SendWithEmail)
                {
                	shareActivity.ShowEmailSelectorDialog(shareActivity.ParseDelimetedEmailString(shareActivity.TargetEmailAddr));
                } else
                {
                    ((CheckedTextView)shareActivity.otherList.getChildAt(0).findViewById(android.R.id.text1)).setText("Send by Email");
                }
            }
            else if (itemText.equals("Send by SMS"))
            {
                // The SMS flag only flips here; no dialog or label change goes with it.
                shareActivity.SendWithSMS = !shareActivity.SendWithSMS;
            }
        }
        catch (Exception exception)
        {
        }
    }

	OtherListClickListener(ShareActivity activity)
	{
		shareActivity = activity;
	}
}
