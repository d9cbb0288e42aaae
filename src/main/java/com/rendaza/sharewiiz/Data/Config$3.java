package com.rendaza.sharewiiz.Data;

import SyteRa.HelperTools;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;

import com.rendaza.sharewiiz.ServiceComponents.ShareService;

final class Config$3 extends SmartThread {
	Config$3(Object... SmartThreadArgs) {
		super(SmartThreadArgs);
	}

	@Override
	public void run() {
		boolean msgSent = false;
		while (!msgSent) {
			try {
				WaitingMessage msg = (WaitingMessage) Args[0];
				ShareService.Provider.host.GetClient().SyncNotification(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, msg.getShareID(), "Delete");
				msgSent = true;
			} catch (Exception ex) {
				HelperTools.Sleep(5000);
			}
		}
	}
}
