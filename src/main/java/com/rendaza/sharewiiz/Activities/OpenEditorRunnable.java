/*
 * Asks the main activity to open an editor for the object being shared, choosing the editor by the
 * object's runtime type.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Location;

import com.rendaza.sharewiiz.Data.Config;

class OpenEditorRunnable implements Runnable {
    final ShareActivity activity;

    OpenEditorRunnable(ShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            // Contacts and contact lists go to the contacts editor and locations to the location
            // editor, both through OpenCustomEditor with the activity class first; any other type
            // is sent with the generic OpenEditor message.
            if ((this.activity.shareObject instanceof ContactList) || (this.activity.shareObject instanceof Contact)) {
                Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[]{ContactsActivity.class, this.activity.shareObject});
            } else if (this.activity.shareObject instanceof Location) {
                Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[]{LocationActivity.class, this.activity.shareObject});
            } else {
                Config.SendActivityMsg(MainActivity.class, "OpenEditor", new Object[]{this.activity.shareObject});
            }
        } catch (Exception e) {
        }
    }
}
