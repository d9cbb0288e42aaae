package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class InviteContactsSkipListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ShareActivity this$0;

    InviteContactsSkipListener(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(DialogInterface dialog, int which) {
        Config.Save();
    }
}
