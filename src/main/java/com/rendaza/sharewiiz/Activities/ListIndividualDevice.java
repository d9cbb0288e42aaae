package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;
import SyteRa.HelperTools;

import android.app.Activity;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

// One row of the share window's device list.
class ListIndividualDevice
{
    final DeviceInfo Device;
    final String DeviceID;
    boolean IsSelected = false;

    ListIndividualDevice(DeviceInfo device)
    {
        Device = device;
        DeviceID = device.DeviceID;
    }

    // A device is reachable while it has a push registration to be woken through.
    boolean IsDeviceOnline()
    {
        return !HelperTools.IsNullOrWhiteSpace(Device.PushServiceRegistrationID);
    }

    // Shows the device's ID, by which it is known to the account, so it can be checked on the device itself.
    void ShowDevicePinCode(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AndroidTools.CreateInfoDialog(activity, Device.DeviceName, "This device can't be reached right now.\nDevice ID: " + DeviceID, true, "OK", null).show();
            }
        });
    }

    @Override
    public String toString()
    {
        return HelperTools.IsNullOrWhiteSpace(Device.DeviceName) ? DeviceID : Device.DeviceName;
    }
}
