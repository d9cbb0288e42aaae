/*
 * Holds the app's per-user settings and account data as public fields, plus private fields marked
 * with Genson's JsonProperty. History and PendingShares are declared transient. The downloads
 * path, device secret and password are read and written through accessors that apply fallbacks or
 * masking.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.DeviceInfo;
import SyteRa.FriendInfo;
import SyteRa.HelperTools;
import SyteRa.PendingShareRequest;
import SyteRa.ShareableObject;
import SyteRa.Site;
import SyteRa.UserAccountSettings;
import SyteRa.WaitingMessage;

import com.owlike.genson.annotation.JsonProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserSettings  
{
	public String AppVersion = "";
	// set when the EULA is accepted (ServiceProvider.ShowEULA), with the version it was accepted in
	public boolean EulaAccepted = false;
	public String LastVersionOpen = "";

	public boolean FirstTimeOpenFriendsList = true;	
	
	public int OpenShareWindowCount = 0;
	public boolean ShowReturnReceiptNotifications = false;
	public boolean ShowNotifications = true;
	/**
	 * Read and written through GetDownloadsFilePath and SetDownloadsFilePath, which fall back to
	 * the app folder's Downloads subfolder.
	 */
	@JsonProperty private String DownloadsFilePath = "";
	
	public int MaxFriendsShow = 5;
	
	public ArrayList<String> AlreadyDeletedDirs;
	
	public String DeviceShareSecret = "";
	public String Email = "";
	public String Password = "";
	/**
	 * GetMaskedPassword returns a fixed string and never reads this field or Password.
	 */
	@JsonProperty private String MaskedPassword = "********";
	public String AccountID = "";
	public String DeviceID = "";
	
	public UserAccountSettings SavedAccountInfo;	
	
	public boolean ShowFriendSharePasswordPrompt;
	public transient ArrayList<SavedSHObject> History;
	public int MaxFileAutoDownloadSize = 1000000;	
	
	public transient HashMap<String, PendingShareRequest> PendingShares;
	public ArrayList<WaitingMessage> Notifications;
	public HashMap<String, ShareableObject> NotificationSHObjects;
	public ArrayList<DeviceInfo> SavedDevicesList;
	public ArrayList<FriendInfo> SavedFriendsList;
	/**
	 * Default is 30 * 60 * 1000 = 1,800,000.
	 */
	public long RefreshRate = 30 * 60 * 1000;
	public boolean BeFunny = false;
	public boolean SkipEditorWindow = true;
	public boolean AutoOpenD2DMessages = true;
	
	
	public ArrayList<Site> MySites;
	
	public boolean HideAppIcon = true;
	
	public Contact MeButtonContactCard;	
	public BusinessCard SavedBusinessCard;
	
	public boolean IncludeContactsInFriendList = true;
	public boolean AlwaysShowAllOptionsInShareWindow = false;
	
	
	
	public String GetDownloadsFilePath()
	{
		synchronized(DownloadsFilePath){
			// A non-blank path that exists on disk is returned as is. A blank or missing path
			// returns the app folder plus "/Downloads" without storing it.
			if(!HelperTools.IsNullOrWhiteSpace(DownloadsFilePath) && new File(DownloadsFilePath).exists()){
				return DownloadsFilePath;
			}
			else{
				return Config.GetAppFolderPath() + "/Downloads";
			}
		}
	}
	
	public void SetDownloadsFilePath(String value)
	{
		synchronized(DownloadsFilePath){
			// Unlike the getter, the setter stores the fallback. Example: setting a missing folder
			// stores the app folder plus "/Downloads", and the getter recomputes that path if it
			// does not exist either.
			if(!HelperTools.IsNullOrWhiteSpace(value) && new File(value).exists()){
				DownloadsFilePath = value;
			}
			else{
				DownloadsFilePath = Config.GetAppFolderPath() + "/Downloads";
			}
		}
	}
	
	public String GetMaskedDeviceShareSecret(){ return "*********"; }
	/**
	 * Null is ignored; any other value, including an empty string, replaces the secret.
	 */
	public void SetMaskedDeviceShareSecret(String value){ if(value != null) DeviceShareSecret = value; }
	
	public String GetMaskedPassword(){ return "********"; }
	public void SetMaskedPassword(String password)
	{
		// Null, empty or whitespace-only input leaves Password unchanged. Any other value,
		// including the mask text "********", replaces it.
		if(password != null && password.trim().length() > 0){
			Password = password;		    		
		}
	}
}
