/*
 * When the "other" panel expands, the scan, friends, device and sites panels are collapsed so it
 * is the only one open, and the view scrolls to it.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;

import com.rendaza.sharewiiz.CustomPanel;

class OtherPanelExpandListener implements CustomPanel.OnExpandListener {
    final ShareActivity activity;

    OtherPanelExpandListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onExpand(View header, View content) {
        this.activity.scanPanel.collapsePanel();
        this.activity.friendsPanel.collapsePanel();
        this.activity.devicePanel.collapsePanel();
        this.activity.sitesPanel.collapsePanel();
        // getLocationInWindow fills x and y; only y, the panel's vertical position, is passed to
        // ScrollTo.
        int[] location = new int[2];
        this.activity.otherPanel.getLocationInWindow(location);
        this.activity.ScrollTo(location[1]);
    }

    public void onExpandStateChanging(View header, View content, boolean isExpanding) {
    }

    public void onCollapse(View header, View content) {
    }
}
