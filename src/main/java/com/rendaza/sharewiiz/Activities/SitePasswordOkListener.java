/*
 * OK button of the site password prompt. It checks the typed password against the site's stored
 * hash. On a match it unlocks the site and saves the password in the settings; on a mismatch it
 * unchecks the row.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SWTools;
import SyteRa.Site;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class SitePasswordOkListener
	implements android.content.DialogInterface.OnClickListener
{
	final SitesListClickListener clickListener;
    final Site site;
    final EditText input;
    final int itemPosition;

	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
            // The text is trimmed before hashing, and the trimmed value is the one stored.
            String password = input.getText().toString().trim();
            // The hash comes from the beacon ID and the password, in the same call
            // SitesListClickListener uses for saved passwords, so both checks agree.
            if (site.HashedSitePassword.equals(SWTools.HashPassword(site.SiteBeaconID, password, -1)))
            {
                site.SitePassword = password;
                site.LoadSiteObjects(password);
                // Storing under the beacon ID lets later taps in SitesListClickListener unlock the
                // site without prompting, and Save persists it.
                Config.SavedSitePasswords.put(site.SiteBeaconID, password);
                Config.Save();
            }
            else
            {
                AndroidTools.ShowToastMsg(clickListener.activity, "Incorrect password.", Toast.LENGTH_SHORT);
                // A wrong password unchecks the row, as Cancel does.
                clickListener.activity.sitesList.setItemChecked(itemPosition, false);
            }
		}
		catch (Exception exception)
		{
            // Any other error only shows a toast; the row keeps its checked state.
            AndroidTools.ShowToastMsg(clickListener.activity, "Unexpected Error!", Toast.LENGTH_SHORT);
		}
	}

	SitePasswordOkListener(SitesListClickListener listener, EditText passwordInput, Site selectedSite, int position)
	{
		clickListener = listener;
        input = passwordInput;
        site = selectedSite;
        itemPosition = position;
	}
}
