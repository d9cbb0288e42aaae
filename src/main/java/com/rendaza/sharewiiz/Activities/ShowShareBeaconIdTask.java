package com.rendaza.sharewiiz.Activities;

class ShowShareBeaconIdTask implements Runnable
{
    final ShareBeaconIdRunnable parent;

    ShowShareBeaconIdTask(ShareBeaconIdRunnable outer)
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
