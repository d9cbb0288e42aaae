/*
 * Caches a contact row's text views so recycled rows skip repeated findViewById lookups.
 */
package com.rendaza.sharewiiz;

import android.widget.TextView;

class ViewHolderItem {
    TextView name;
    TextView phone;
    TextView email;
    TextView address;
    TextView im;
}
