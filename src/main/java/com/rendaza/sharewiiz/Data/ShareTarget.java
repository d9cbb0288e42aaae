/*
 * Describes where a share goes: a friend, one of the user's devices, a share beacon id, or an
 * external method identified by a tag. Each constructor sets one target and its mode.
 * GetTargetAccountID and GetTargetDeviceID turn that target into account and device ids. They
 * check the external case first, then friend, device and beacon.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.DeviceInfo;
import SyteRa.FriendInfo;

public class ShareTarget 
{
	public boolean AllowEncryption = true;
	private FriendInfo TargetFriend = null;
	private DeviceInfo TargetDevice = null;
	private boolean externalShareMethod = false;
	public String ExternalMethodTag = "";
	private TargetMode TargetType = null;
	private String ShareBeaconID;
	
	//##########################################################################
	public ShareTarget(FriendInfo friendInfo)
	{
		TargetFriend = friendInfo;
		TargetType = TargetMode.Friend;    	
	}
	
	//##########################################################################
	public ShareTarget(DeviceInfo deviceInfo)
	{
		TargetDevice = deviceInfo;
		TargetType = TargetMode.Device;
	}
	
	//##########################################################################
	public ShareTarget(String beaconId)
	{
		ShareBeaconID = beaconId;
		TargetType = TargetMode.ShareBeacon;
	}

	//##########################################################################
	public ShareTarget(TargetMode type, String tag)
	{
		// Marks the target as external, so both id getters return empty strings. A null tag is
		// stored as an empty string.
		externalShareMethod = true;
		TargetType = type;
		ExternalMethodTag = (tag == null) ? "" : tag;  
	}
	
	//######################### getters section ################################	
	//##########################################################################
	public FriendInfo GetTargetFriend() 
	{
		return TargetFriend;
	}
	//##########################################################################
	public DeviceInfo GetTargetDevice() 
	{
		return TargetDevice;
	}
	//##########################################################################
	public TargetMode GetTargetType()
	{
		return TargetType;
	}
	//##########################################################################
	public String GetTargetAccountID() throws Exception
	{
		String targetAccountId = "";

		// Resolution order is external, friend, device, beacon. It throws when no branch applies;
		// for example, new ShareTarget((FriendInfo) null) leaves every target null.
		if(externalShareMethod) {
			return "";
		}
		else if(TargetFriend != null)
		{
			targetAccountId = TargetFriend.GetAccountID();
		}
		else if(TargetDevice != null)
		{
			// A device target takes its account id from Config.Settings, not from the DeviceInfo.
			targetAccountId = Config.Settings.AccountID;
		}
		else if(ShareBeaconID != null)
		{
			targetAccountId = ShareBeaconID;
		}
		else
		{
			throw new Exception("Invalid Target");
		}
		
		return targetAccountId;
	}
	
	//##########################################################################
	public String GetTargetDeviceID() throws Exception
	{
		String targetDeviceID = "";
		
		// Only a device target yields a non-empty device id. Friend and beacon targets return an
		// empty string, and no target at all throws.
		if(externalShareMethod) {
			return "";
		}
		else if(TargetFriend != null)
		{
			targetDeviceID = "";
		}
		else if(this.TargetDevice != null)
		{
			targetDeviceID = TargetDevice.DeviceID;
		}
		else if(this.ShareBeaconID != null)
		{
			targetDeviceID = "";
		}
		else
		{
			throw new Exception("Invalid Target");
		}
		
		return targetDeviceID;
	}
	
	
	
	//##########################################################################
	public enum TargetMode 
	{
		Friend,
		Device,
		ShareBeacon,
		Email;
	}
}
