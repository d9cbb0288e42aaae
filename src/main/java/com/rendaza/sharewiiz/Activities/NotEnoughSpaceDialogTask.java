package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

// Builds the dialog reporting that the account has too little space.
final class NotEnoughSpaceDialogTask implements Runnable {
    @Override
    public void run(){
        // Any exception is dropped, so a failure only means no dialog appears.
        try {
            AndroidTools.CreateInfoDialog(ShareActivity.ShareActivityInstance, "Message Not Sent", "There is not enough available space in your account to share this message.", false, "OK", null);
        } catch (Exception e){}
    }
}
