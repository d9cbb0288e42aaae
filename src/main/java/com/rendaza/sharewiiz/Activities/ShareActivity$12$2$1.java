package com.rendaza.sharewiiz.Activities;

class ShareActivity$12$2$1 implements Runnable {
    final ShareActivity$12$2 parent;

    ShareActivity$12$2$1(ShareActivity$12$2 outer)    {
        parent = outer;
    }

    /**
     * Closes the progress dialog after the beacon request failed.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
