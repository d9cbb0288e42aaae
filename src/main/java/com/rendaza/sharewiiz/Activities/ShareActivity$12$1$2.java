package com.rendaza.sharewiiz.Activities;

class ShareActivity$12$1$2 implements Runnable
{
    final ShareActivity$12$1 parent;

    ShareActivity$12$1$2(ShareActivity$12$1 outer)
    {
        parent=outer;
    }

    /**
     * Rebuilds the list, then checks the tapped item again in the rebuilt list.
     */
    public void run()
    {
        parent.parent.shareActivity.RebuildOtherListView();
        parent.parent.shareActivity.CloseAllProgressDialogs();
        parent.parent.shareActivity.otherList.setItemChecked(parent.itemPosition, true);
    }
}
