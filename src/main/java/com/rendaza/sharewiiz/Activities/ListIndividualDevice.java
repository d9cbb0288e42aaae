/*
 * Wraps a DeviceInfo as a selectable list row, and captures its ID when the row is built.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;
import SyteRa.HelperTools;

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

    @Override
    public String toString()
    {
        // A null or blank name such as "  " shows the DeviceID instead.
        return HelperTools.IsNullOrWhiteSpace(Device.DeviceName) ? DeviceID : Device.DeviceName;
    }
}
