/*
 * Background task that asks MainActivity, through Config's message channel, to show the custom
 * contact editor in CreateContactCard mode. The editor is seeded with the saved card, or a new
 * empty Contact when none exists.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;

import com.rendaza.sharewiiz.Data.Config;

class ContactCardEditorRunnable implements Runnable{
    final ContactCardListener owner;
    ContactCardEditorRunnable(ContactCardListener contactCardListener) {
        this.owner = contactCardListener;
    }
    @Override
    public void run() {
        try{
            Contact c = Config.Settings.MeButtonContactCard;
            if(c == null){
                c = new Contact();
            }

            // SettingsActivity.SendMessage accepts a CreateContactCard message carrying a Contact
            // and stores it as the card.
            Config.SendActivityMsg(MainActivity.class, "ShowCustomContactEditor", new Object[]{SettingsActivity.class, CustomContactActivity.Mode.CreateContactCard, c});

        }catch(Exception e){
            //ignore
        }
    }
}
