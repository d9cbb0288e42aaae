package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Location;

import com.rendaza.sharewiiz.Data.Config;

class OpenEditorRunnable implements Runnable {
    final /* synthetic */ ShareActivity this$0;

    OpenEditorRunnable(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        try {
            // Contact lists and single contacts open the contacts editor and locations open the
            // location editor. Anything else goes to the general editor, always through a message
            // to MainActivity.
            if ((this.this$0.shareObject instanceof ContactList) || (this.this$0.shareObject instanceof Contact)) {
                Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[]{ContactsActivity.class, this.this$0.shareObject});
            } else if (this.this$0.shareObject instanceof Location) {
                Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[]{LocationActivity.class, this.this$0.shareObject});
            } else {
                Config.SendActivityMsg(MainActivity.class, "OpenEditor", new Object[]{this.this$0.shareObject});
            }
        } catch (Exception e) {
        }
    }
}
