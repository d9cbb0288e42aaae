/*
 * Runnable that switches the captured action-bar share MenuItem back to enabled; it does no other
 * work, so it can be posted to whichever thread owns the menu.
 */
package com.rendaza.sharewiiz.Activities;

import com.actionbarsherlock.view.MenuItem;

// Re-enables the share menu item.
class EnableShareMenuItemTask implements Runnable {
    final ShareActivity activity;
    final MenuItem shareMenuItem;

    EnableShareMenuItemTask(ShareActivity activity, MenuItem shareMenuItem) {
        this.activity = activity;
        this.shareMenuItem = shareMenuItem;
    }

    @Override
    public void run() {
        shareMenuItem.setEnabled(true);
    }
}
