package com.rendaza.sharewiiz.Activities;

/**
 * Runs on the UI thread to show the Wifi Direct progress dialog.
 */
class ShareActivity$1$1 implements Runnable
{
    final ShareActivity$1 parent;

    ShareActivity$1$1(ShareActivity$1 outer)
    {
        parent = outer;
    }

    public void run()
    {
        parent.shareActivity.ShowProgressDialog("Enabling Wifi Direct...");
    }
}
