/*
 * After a short pause, polls while the activity's WaitForNFC flag stays set for a ShareTargetInfo
 * notification whose requesting account is this account. Each round forces the service host to
 * poll, scans a snapshot of Config's notifications, and takes the target account and device from
 * the first match, removing that message. Without a usable target it sleeps a second and tries
 * again; clearing WaitForNFC ends the thread with no callback. Once both values are set, it calls
 * OnNFCTargetIdentified.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class NFCTargetWaitThread extends SmartThread {
    final ShareActivity activity;
    final String encryptionKey;
    final String requestId;

    NFCTargetWaitThread(ShareActivity activity, Object[] args, String requestId, String encryptionKey) {
        super(args);
        this.activity = activity;
        this.requestId = requestId;
        this.encryptionKey = encryptionKey;
    }

    public void execute() {
        HelperTools.Sleep(500);
        // Args[0] must be a ShareActivity; it is the activity that is polled and called back.
        ShareActivity shareActivity = (ShareActivity) this.Args[0];
        String targetAccount = "";
        String targetDevice = "";
        Object[] messages;
        int count;
        int index;
        WaitingMessage tempMsg;
        do {
            if (shareActivity.WaitForNFC) {
                ShareService.Provider.host.ForcePolling();
                // The loop walks an array snapshot, so removing the matched message does not
                // disturb it.
                messages = Config.Settings.Notifications.toArray();
                count = messages.length;
                index = 0;
                while (index < count) {
                    tempMsg = (WaitingMessage) messages[index];
                    if (tempMsg.GetMessageType() != WaitingMessage.MessageType.ShareTargetInfo) {
                        index++;
                    } else {
                        targetAccount = tempMsg.MessageContent.get("TargetAccountNumber");
                        targetDevice = tempMsg.MessageContent.get("TargetDeviceID");
                        // Every ShareTargetInfo message is expected to carry
                        // RequestingAccountNumber; an exception here is not caught in this method.
                        if (tempMsg.MessageContent.get("RequestingAccountNumber").equals(Config.Settings.AccountID)) {
                            Config.removeNotificationMsg(tempMsg, false);
                            break;
                        }
                        // Values from a message meant for another account are cleared, so only a
                        // matching message can end the loop.
                        targetDevice = "";
                        targetAccount = "";
                        index++;
                    }
                }
                // A match with a blank target account or device also lands here: its message is
                // already removed, so the loop waits for another one.
                if (HelperTools.IsNullOrWhiteSpace(targetAccount) || HelperTools.IsNullOrWhiteSpace(targetDevice)) {
                    HelperTools.Sleep(1000);
                }
            } else {
                return;
            }
        } while (HelperTools.IsNullOrWhiteSpace(targetAccount) || HelperTools.IsNullOrWhiteSpace(targetDevice));
        if (!(HelperTools.IsNullOrWhiteSpace(targetAccount) || HelperTools.IsNullOrWhiteSpace(targetDevice))) {
            // The request id goes along with the identified target (the method's order); the
            // encryption key stays with the receiver's copy of the message, and no display name is known.
            shareActivity.OnNFCTargetIdentified(this.requestId, targetAccount, targetDevice, null);
        }
    }
}
