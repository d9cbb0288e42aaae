package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.widget.Toast;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

// Shows a toast that the site named in the first argument doesn't exist.
final class SiteNotFoundToastThread extends SmartThread{
    SiteNotFoundToastThread(Object... args) {
        super(args);
    }

    public void run() {
        // Args[0] must be non-null, since its toString() gives the site name.
        AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Site \"" + this.Args[0].toString() + "\" doesn't exist.", Toast.LENGTH_SHORT);
    }
}
