package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.os.Handler;

class DelayedScrollThread extends SmartThread {
    final /* synthetic */ ShareActivity this$0;

    DelayedScrollThread(ShareActivity this$0, Object... $anonymous0) {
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
        ((Handler) this.Args[0]).post(new ScrollTask(this, this.Args[1]));
    }
}
