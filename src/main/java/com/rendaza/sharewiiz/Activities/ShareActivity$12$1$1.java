package com.rendaza.sharewiiz.Activities;

class ShareActivity$12$1$1 implements Runnable
{
    final ShareActivity$12$1 parent;

    ShareActivity$12$1$1(ShareActivity$12$1 outer)
    {
        parent =  outer;
    }

    /**
     * Closes the progress dialog after the beacon request failed.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
