package com.rendaza.sharewiiz.Activities;

// Resets the device-to-device message while holding the Wifi-Direct checkbox lock.
class ResetD2DMessageTask implements Runnable{
    final WifiDirectCheckListener listener;

    ResetD2DMessageTask(WifiDirectCheckListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        // Locking on the checkbox serializes resets from rapid toggles, each of which runs on its
        // own thread.
        synchronized (this.listener.activity.wifiDirectCheckBox){
            this.listener.activity.ResetD2DMessage();
        }
    }
}
