package com.rendaza.sharewiiz.Activities;

// Re-enables the share button on the UI thread.
class EnableShareButtonTask implements Runnable {
    final ShareThread thread;

    EnableShareButtonTask(ShareThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Posted by ShareThread at the end of a run. Early returns skip it.
        this.thread.shareButton.setEnabled(true);
    }
}
