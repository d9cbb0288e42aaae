/*
 * Scrolls the activity's scroll view to the vertical offset in Args[0], parsed from its text as an
 * int, and keeps the current horizontal scroll.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

class ScrollTask extends SmartThread {
    final DelayedScrollThread thread;

    ScrollTask(DelayedScrollThread thread, Object... args) {
        super(args);
        this.thread = thread;
    }

    public void run() {
        this.thread.activity.scrollView.scrollTo(this.thread.activity.scrollView.getScrollX(), Integer.parseInt(this.Args[0].toString()));
    }
}
