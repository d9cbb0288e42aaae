package com.rendaza.sharewiiz.Data;

import SyteRa.HelperTools;
import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;

import android.app.Activity;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Config$1 extends SmartThread {
	final boolean forceSendToServer;

	Config$1(Object[] SmartThreadArgs, final boolean pForceSendToServer) {
		super(SmartThreadArgs);
		this.forceSendToServer = pForceSendToServer;
	}

	@Override
	public void run() {
		synchronized (Config.StatsPosting) {
			try {
				long CurrentTime = java.lang.System.currentTimeMillis();
				Activity MyActivity = (Activity) Args[0];
				AndroidTools.AppEventType CachedEvent = (AndroidTools.AppEventType) Args[1];

				Config.CachedEvents.add(CachedEvent);

				// Post stats if forced, or 5 seconds have passed since last data post.
				if (forceSendToServer || (Math.abs(CurrentTime - Config.LastStatPostTime) > 5000)) {

					Config.LastStatPostTime = CurrentTime;

					// Ping back Trace stats on the server for statistics collection
					String Email = "", Name = "";
					String DeviceUUID = AndroidTools.GetUniqueDeviceID(MyActivity);
					DeviceProfile Profile = new DeviceProfile();
					DeviceProfile.UserProfile UserInfo = DeviceProfile.getUserProfile(MyActivity);
					try {
						Email = UserInfo.possibleEmails().get(0);
					} catch (Exception ex) {
					}
					try {
						Name = UserInfo.possibleNames().get(0);
					} catch (Exception ex) {
					}

					if (Config.Settings != null && !HelperTools.IsNullOrWhiteSpace(Config.Settings.Email)) {
						Email = Config.Settings.Email;
					}

					if (ShareService.ShareServiceInstance != null && ShareService.Provider != null && ShareService.Provider.AccountInfo != null) {
						if (!HelperTools.IsNullOrWhiteSpace(ShareService.Provider.AccountInfo.DisplayName)) {
							Name = ShareService.Provider.AccountInfo.DisplayName;
						}
					}

					if (HelperTools.IsNullOrWhiteSpace(Email)) {
						Email = UUID.randomUUID().toString() + "@failed.fileshare.example";
					}

					String userName = HelperTools.IsNullOrWhiteSpace(Name) ? "ShareWiiz User" : Name;

					List<String> eventTypeNames = new ArrayList<String>();
					for (AndroidTools.AppEventType EventType : Config.CachedEvents) {
						eventTypeNames.add("Android." + EventType.name());
					}

					// Clear the cache if it's been 10 minutes since the last clear
					if (Math.abs(CurrentTime - Config.LastEventCacheClearTime) > 600000) {
						Config.CachedEvents.clear();
					}

					SWUserServiceConnector Connector = new SWUserServiceConnector("STATS_SERVICE_KEY");
					Connector.SendStats(DeviceUUID, userName, Email, eventTypeNames);
				}
			} catch (Exception ex) {
			}
		}
	}
}
