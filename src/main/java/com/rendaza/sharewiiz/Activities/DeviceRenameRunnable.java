/*
 * Background work that DeviceRenameOkListener starts; it reads the new name from the dialog's text
 * field and reaches the share window through the chain of listeners.
 */
package com.rendaza.sharewiiz.Activities;

import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class DeviceRenameRunnable implements Runnable
{
    final DeviceRenameOkListener okListener;

    DeviceRenameRunnable(DeviceRenameOkListener listener)
    {
        okListener = listener;
    }
    /**
     * Renames Config.Settings.DeviceID on the server to the trimmed input, then flags account data
     * for refresh. Any failure shows a short toast.
     */
    public void run()
    {
        try
        {
            // The text is read when this thread runs, after OK has closed the dialog; a blank
            // field trims to an empty name, and that is sent as it is.
            String newName = okListener.input.getText().toString().trim();
            ShareService.Provider.host.GetClient().RenameDevice(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, newName);
            ShareService.Provider.UpdateAccountData.set();
            // The refresh flag is set before the rebuild, and an exception from any of these steps
            // ends in the toast below.
            okListener.actionListener.longClickListener.shareActivity.RebuildDeviceListView();
        }
        catch (Exception exception)
        {
            AndroidTools.ShowToastMsg(okListener.actionListener.longClickListener.shareActivity, "Unexpected Error!", Toast.LENGTH_SHORT);
        }
    }
}
