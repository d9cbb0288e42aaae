/*
 * Handles a tap on a site row. It finds the site, and if the site is password protected, it
 * unlocks the site with a saved password that still matches the site's hash, or else prompts for
 * one. Unlocking sets the site's password and loads its objects. The prompt's OK and Cancel
 * listeners finish the unlock or undo the selection later.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SWTools;
import SyteRa.Site;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.R;

import java.util.Iterator;

class SitesListClickListener implements AdapterView.OnItemClickListener {
    final ShareActivity activity;

    SitesListClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        try {
            Site selectedSite = null;
            // The site is found again by the URL of the site at the tapped position. The first
            // site with that URL wins, so two sites sharing a URL both resolve to the earlier one.
            Iterator it = Config.Settings.MySites.iterator();
            while (it.hasNext()) {
                Site site = (Site) it.next();
                if (site.getSiteUrl().equals(Config.Settings.MySites.get(position).getSiteUrl())) {
                    selectedSite = site;
                    break;
                }
            }
            if (selectedSite == null) {
                return;
            }
            // A saved password that no longer matches is dropped, then the user is asked for it again.
            while (selectedSite.IsPasswordProtected()) {
                if (!Config.SavedSitePasswords.containsKey(selectedSite.SiteBeaconID)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle("Enter Site Password");
                    // The prompt is not cancelable, so it ends only through OK or Cancel, whose
                    // listeners set the row's checked state.
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.ssmart_icon_23);
                    EditText input = new EditText(this.activity);
                    input.setTextColor(this.activity.getResources().getColor(R.color.black));
                    // Password input hides the typed text and turns off suggestions.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new SitePasswordOkListener(this, input, selectedSite, position));
                    builder.setNegativeButton("Cancel", new SitePasswordCancelListener(this, position));
                    builder.show();
                    return;
                } else if (!selectedSite.HashedSitePassword.equals(SWTools.HashPassword(selectedSite.SiteBeaconID, Config.SavedSitePasswords.get(selectedSite.SiteBeaconID), -1))) {
                    Config.SavedSitePasswords.remove(selectedSite.SiteBeaconID);
                } else {
                    selectedSite.SitePassword = Config.SavedSitePasswords.get(selectedSite.SiteBeaconID);
                    selectedSite.LoadSiteObjects(Config.SavedSitePasswords.get(selectedSite.SiteBeaconID));
                    return;
                }
            }
            // Reached only by a site that is not password protected, which needs no unlock.
            return;
        } catch (Exception e) {
        }
    }
}
