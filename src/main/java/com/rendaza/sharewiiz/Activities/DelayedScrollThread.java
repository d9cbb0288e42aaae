/*
 * Waits about 100 ms on a worker thread, then posts a ScrollTask carrying Args[1] to the Handler
 * in Args[0], so the scroll runs on that handler's thread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.os.Handler;

class DelayedScrollThread extends SmartThread {
    final ShareActivity activity;

    DelayedScrollThread(ShareActivity activity, Object... args) {
        super(args);
        this.activity = activity;
    }

    public void execute() {
        try {
            // An interrupt only shortens the wait; the scroll is still posted.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        ((Handler) this.Args[0]).post(new ScrollTask(this, this.Args[1]));
    }
}
