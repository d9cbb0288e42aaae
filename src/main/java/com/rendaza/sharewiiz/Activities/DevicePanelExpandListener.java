package com.rendaza.sharewiiz.Activities;

import android.view.View;

import com.rendaza.sharewiiz.CustomPanel;

class DevicePanelExpandListener implements CustomPanel.OnExpandListener {
    final /* synthetic */ ShareActivity this$0;

    DevicePanelExpandListener(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only one panel stays open: expanding the device panel collapses the other four, then scrolls
     * to its window y position.
     */
    public void onExpand(View header, View content) {
        this.this$0.scanPanel.collapsePanel();
        this.this$0.friendsPanel.collapsePanel();
        this.this$0.otherPanel.collapsePanel();
        this.this$0.sitesPanel.collapsePanel();
        int[] location = new int[2];
        this.this$0.devicePanel.getLocationInWindow(location);
        this.this$0.ScrollTo(location[1]);
    }

    public void onExpandStateChanging(View header, View content, boolean isExpanding) {
    }

    public void onCollapse(View header, View content) {
    }
}
