/*
 * When the scan panel expands, the friends, device, other and sites panels are collapsed so it is
 * the only one open, and the view scrolls to it.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;

import com.rendaza.sharewiiz.CustomPanel;

class ScanPanelExpandListener implements CustomPanel.OnExpandListener {
    final ShareActivity activity;

    ScanPanelExpandListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onExpand(View header, View content) {
        this.activity.friendsPanel.collapsePanel();
        this.activity.devicePanel.collapsePanel();
        this.activity.otherPanel.collapsePanel();
        this.activity.sitesPanel.collapsePanel();
        // Only y from getLocationInWindow, the panel's vertical position in the window, is passed
        // to ScrollTo.
        int[] location = new int[2];
        this.activity.scanPanel.getLocationInWindow(location);
        this.activity.ScrollTo(location[1]);
    }

    public void onExpandStateChanging(View header, View content, boolean isExpanding) {
    }

    public void onCollapse(View header, View content) {
    }
}
