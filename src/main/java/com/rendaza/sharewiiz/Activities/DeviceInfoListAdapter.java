/*
 * Turns devices into their IDs so that the base adapter can look each one up again in
 * ShareService.Provider.Devices.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;

import java.util.ArrayList;

// DevicesListAdapter built from the devices themselves (RebuildDeviceListThread).
class DeviceInfoListAdapter extends DevicesListAdapter
{
    DeviceInfoListAdapter(ShareActivity activity, ArrayList<DeviceInfo> devices)
    {
        super(activity, IDsOf(devices));
    }

    /**
     * Keeps the input order; a null DeviceID is kept here but adds no row in the base adapter.
     */
    private static ArrayList<String> IDsOf(ArrayList<DeviceInfo> devices)
    {
        ArrayList<String> ids = new ArrayList<String>();
        for (DeviceInfo d : devices)
            ids.add(d.DeviceID);
        return ids;
    }
}
