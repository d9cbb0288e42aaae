package com.rendaza.sharewiiz.Activities;

class ShareActivity$12$2$3 implements Runnable
{
    final ShareActivity$12$2 parent;

    ShareActivity$12$2$3(ShareActivity$12$2 outer)
    {
        parent = outer;
    }

    /**
     * Closes the progress dialog after a failed share.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
