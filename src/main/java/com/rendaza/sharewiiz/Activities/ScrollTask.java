package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

class ScrollTask extends SmartThread {
    final /* synthetic */ DelayedScrollThread this$1;

    ScrollTask(DelayedScrollThread this$1, Object... $anonymous0) {
        super($anonymous0);
        this.this$1 = this$1;
    }

    public void run() {
        // Keeps the current horizontal offset and scrolls vertically to Args[0], parsed as an int.
        this.this$1.this$0.scrollView.scrollTo(this.this$1.this$0.scrollView.getScrollX(), Integer.parseInt(this.Args[0].toString()));
    }
}
