/*
 * A settings record for an account, with defaults of 50 MB of space, one site and notification
 * sync and beacon upload turned off. The pending friend request list is created when first needed.
 */
package SyteRa;

import java.util.ArrayList;

public class UserAccountSettings
{
	public String FirstName;
	public String LastName;
	public String AccountID;
	public String DisplayName;
	public String Email;
	public String Password;
	public BusinessCard ContactCard;
	public boolean EnableNotificationSync;
	public int MaxMBAllowedSpace = 50;
	public boolean MaxShareBeaconReserveTime;
	public boolean OnlyAcceptSharesFromFriends;
	public int MaxAllowedSites = 1;
	public boolean SendNotificationToAllDevices;
	public boolean SupportForNotificationSync = false;
	public boolean AllowUploadBeacon = false;
	private ArrayList<String> PendingFriendRequests;

	public ArrayList<String> GetPendingFriendRequests()
	{
		// Creates the list on first access, including after deserialization leaves it null, so the
		// getter never returns null. Callers get the stored list itself and change it in place.
		if (PendingFriendRequests == null || PendingFriendRequests == null)
			PendingFriendRequests = new ArrayList<String>();
		return this.PendingFriendRequests;
	}

	public UserAccountSettings()
	{
	}
}
