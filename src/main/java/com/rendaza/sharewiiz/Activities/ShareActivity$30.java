package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.os.Handler;

class ShareActivity$30 extends SmartThread {
    final /* synthetic */ ShareActivity this$0;

    ShareActivity$30(ShareActivity this$0, Object... $anonymous0) {
        super($anonymous0);
        this.this$0 = this$0;
    }

    /**
     * Args are a Handler and a target y. It waits 100 ms, then posts the scroll to that Handler.
     */
    public void execute() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        ((Handler) this.Args[0]).post(new ShareActivity$30$1(this, this.Args[1]));
    }
}
