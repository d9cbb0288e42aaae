/*
 * UI-thread task that rebuilds the "other" list, closes the progress dialogs and checks the tapped
 * row again.
 */
package com.rendaza.sharewiiz.Activities;

class ShowShareBeaconIdTask implements Runnable
{
    final ShareBeaconIdRunnable runnable;

    ShowShareBeaconIdTask(ShareBeaconIdRunnable beaconIdRunnable)
    {
        runnable=beaconIdRunnable;
    }

    public void run()
    {
        runnable.clickListener.shareActivity.RebuildOtherListView();
        runnable.clickListener.shareActivity.CloseAllProgressDialogs();
        // The list is rebuilt first, so the check lands on the rebuilt row at the original
        // position.
        runnable.clickListener.shareActivity.otherList.setItemChecked(runnable.itemPosition, true);
    }
}
