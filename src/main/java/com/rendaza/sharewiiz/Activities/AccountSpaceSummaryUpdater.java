/*
 * Writes the account space summary as used over total space on the UI thread, using the free
 * amount computed by AccountSpaceLoader.
 */
package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.math.RoundingMode;
import java.text.DecimalFormat;

class AccountSpaceSummaryUpdater implements Runnable{
    final AccountSpaceLoader owner;
    final double available;
    AccountSpaceSummaryUpdater(AccountSpaceLoader accountSpaceLoader, double available) {
        this.owner = accountSpaceLoader;
        this.available = available;
    }
    @Override
    public void run() {
        try{
            int totalSpace = ShareService.Provider.AccountInfo.MaxMBAllowedSpace;

            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.HALF_UP);

            String totalSpaceStr = df.format(totalSpace);
            // Used space is total minus available. For example, a total of 100 with 37.25
            // available rounds half up to "62.8", and the summary reads "62.8/100.0 MB (click for
            // more info)".
            String usedSpace = df.format(totalSpace - available);

            owner.settingsActivity.findPreference(owner.settingsActivity.getResources().getString(R.string.PreferenceAccountSpace)).
            setSummary(usedSpace+"/"+totalSpaceStr+" MB (click for more info)");
        }catch(Exception ex){
            //ignore
        }
    }
}
