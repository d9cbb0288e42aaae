/*
 * When the sites panel expands, the scan, friends, other and device panels are collapsed so it is
 * the only one open, and the view scrolls to it.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;

import com.rendaza.sharewiiz.CustomPanel;

class SitesPanelExpandListener implements CustomPanel.OnExpandListener {
    final ShareActivity activity;

    SitesPanelExpandListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onExpand(View header, View content) {
        this.activity.scanPanel.collapsePanel();
        this.activity.friendsPanel.collapsePanel();
        this.activity.otherPanel.collapsePanel();
        this.activity.devicePanel.collapsePanel();
        int[] location = new int[2];
        // Only y from getLocationInWindow, the panel's vertical position in the window, is passed
        // to ScrollTo.
        this.activity.sitesPanel.getLocationInWindow(location);
        this.activity.ScrollTo(location[1]);
    }

    public void onExpandStateChanging(View header, View content, boolean isExpanding) {
    }

    public void onCollapse(View header, View content) {
    }
}
