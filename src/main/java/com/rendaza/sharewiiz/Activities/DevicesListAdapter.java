/*
 * Builds one ListIndividualDevice row for each given ID, in the order of the IDs, by matching it
 * in ShareService.Provider.Devices. getView keeps the ListView's check marks in step with each
 * row's IsSelected, and getCheckedItems reads those flags back as DeviceInfo objects.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;

// The share window's device rows, one for each of the account's devices whose ID is given.
class DevicesListAdapter extends ArrayAdapter<ListIndividualDevice>
{
    DevicesListAdapter(ShareActivity activity, ArrayList<String> deviceIDs)
    {
        super(activity, R.layout.targetlistitem);
        // An ID that is null or has no match adds no row. A repeated ID adds the device again, and
        // the break stops at the first device with that ID.
        for (String id : deviceIDs)
        {
            for (DeviceInfo d : ShareService.Provider.Devices)
            {
                if (id != null && id.equals(d.DeviceID))
                {
                    add(new ListIndividualDevice(d));
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // the list's own check state follows IsSelected
        if (parent instanceof ListView)
            ((ListView) parent).setItemChecked(position, getItem(position).IsSelected);
        return super.getView(position, convertView, parent);
    }

    /**
     * Returns the devices in row order; with nothing selected the list is empty, not null.
     */
    ArrayList<DeviceInfo> getCheckedItems()
    {
        ArrayList<DeviceInfo> checked = new ArrayList<DeviceInfo>();
        for (int i = 0; i < getCount(); i++)
        {
            if (getItem(i).IsSelected)
                checked.add(getItem(i).Device);
        }
        return checked;
    }
}
