/*
 * Long-press handler for the email list: it opens a cancelable Actions dialog with a single Remove
 * entry and hands the pressed position to EmailRemoveListener, which reaches the adapter, label
 * and activity through this object's fields.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// Offers actions for a long-pressed email address.
class EmailItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ShareActivity activity;
    final ArrayAdapter emailAdapter;
    final TextView noEmailLabel;

    EmailItemLongClickListener(ShareActivity activity, ArrayAdapter emailAdapter, TextView noEmailLabel) {
        this.activity = activity;
        this.emailAdapter = emailAdapter;
        this.noEmailLabel = noEmailLabel;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
        adb.setCancelable(true);
        adb.setTitle("Actions");
        adb.setItems(new String[]{"Remove"}, new EmailRemoveListener(this, position));
        adb.show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
