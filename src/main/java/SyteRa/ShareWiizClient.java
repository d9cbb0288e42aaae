/*
 * Wraps a remote web service as a set of calls that each build a string-to-string parameter map,
 * pass it to SendToServer, and either return the reply text or parse it with Gson into lists, maps
 * or model objects. Most calls use the five-argument SendToServer, which adds the login fields.
 * Account creation and beacon-message lookup use the two-argument form, which adds no login
 * fields. The two-argument SendToServer encrypts the parameter JSON with a per-instance random
 * secret and encrypts that secret with a public key fetched from the server. It fetches a new key
 * whenever the reply is "Security Check Failed". The private static SendToServer posts through
 * BasicClient and fails over across a static server list whose current index is shared by every
 * instance.
 */
package SyteRa;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ShareWiizClient
{
	/**
	 * Applied to every BasicClient built in the static SendToServer, so each failover attempt gets
	 * this full timeout of its own.
	 */
	private static final int Timeout = 10000;

	//first one is default server
	private static String[] Servers = new String[] { "http://sys.service.example/HWebService.svc/PostInvoke",
			"http://203.0.113.10/HWebService.svc/PostInvoke",
			"http://sys.service.example/HWebService.svc/PostInvoke" };
	/**
	 * Static, so a failover made by one instance moves the later calls of every instance to the
	 * next server. It is wrapped back to 0 only in getServerAddress, so between an increment and
	 * the next lookup it can equal Servers.length.
	 */
	private static int LastUsedServerIndex = 0;


	public int ServerConnectRetryCount = 3;

	/**
	 * Blank until the first encrypted call fetches it. It is reset to an empty string when the
	 * server answers "Security Check Failed", so the next pass of the loop takes the fetch branch
	 * again.
	 */
	private String ServerPublicKey = null;
	/**
	 * Regenerated as a random UUID string every time a key is fetched, so it always pairs with the
	 * current ServerPublicKey. It is the key that BasicAES uses for the parameter JSON.
	 */
	private String ClientSecret = null;

	/**
	 * Decodes a length-prefixed reply: one digit for the connector count, then each connector as a
	 * two-digit length followed by that many characters. For example, "205abcde03xyz" yields
	 * {"abcde", "xyz"}.
	 */
	public String[] GetStorageConnectorInfo(String EmailAddress, String Password, String accountNumber)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		String[] rt = null;
		try
		{
			String connectorInfoStr = SendToServer(EmailAddress, Password, accountNumber, "GetStorageConnectorInfo",
					parameters);
			// Only the first character is read, so the count is limited to 0 through 9; a count of
			// 0 yields an empty array.
			int numConnectors = Integer.parseInt(connectorInfoStr.substring(0, 1));
			ArrayList<String> connectors = new ArrayList<String>();
			int currOffset = 1;
			for (int i = 0; i < numConnectors; i++)
			{
				// currOffset advances by 2 for the length and then by currLen for the text, so
				// each entry starts right after the previous one.
				int currLen = Integer.parseInt(connectorInfoStr.substring(currOffset, currOffset + 2));
				currOffset += 2;

				String currConnectorAccountStr = connectorInfoStr.substring(currOffset, currOffset + currLen);
				currOffset += currLen;
				connectors.add(currConnectorAccountStr);
			}

			rt = connectors.toArray(new String[connectors.size()]);
		}
		catch (Exception e)
		{
			// Any failure, whether from the request, a non-digit prefix or text shorter than its
			// prefixes claim, prints the message and returns null rather than a partial array.
			System.out.print(e.getMessage());
			rt = null;
		}

		return rt;
	}

	/**
	 * Uses the two-argument SendToServer, so no login fields are sent. InviteID is included only
	 * when it has non-whitespace text.
	 */
	public String CreateNewAccount(String FirstName, String LastName, String Email, String Password, String InviteID)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("FirstName", FirstName);
		parameters.put("LastName", LastName);
		parameters.put("Email", Email);
		parameters.put("Password", Password);

		if (HelperTools.IsNullOrWhiteSpace(InviteID) == false)
		{
			parameters.put("InviteID", InviteID);
		}

		return SendToServer("CreateAccount", parameters);
	}

	/**
	 * Same fields as CreateNewAccount but with no invite, sent to a different server function and
	 * without login fields.
	 */
	public String CreateNewTempAccount(String FirstName, String LastName, String Email, String Password)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("FirstName", FirstName);
		parameters.put("LastName", LastName);
		parameters.put("Email", Email);
		parameters.put("Password", Password);

		return SendToServer("CreateTemporaryAccount", parameters);
	}

	public UserAccountSettings GetUserAccountInfo(String LoginEmail, String LoginPassword, String accountNumber)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		// Request failures propagate unchanged because they happen outside the try. Only a Gson
		// failure is replaced by an exception that carries the raw reply.
		String resultStr = SendToServer(LoginEmail, LoginPassword, accountNumber, "GetUserAcctInfo", parameters);

		try
		{
			Gson gson = new Gson();
			return gson.fromJson(resultStr, UserAccountSettings.class);
		}
		catch (Exception ex)
		{
			throw new Exception("Error Deserializing. Server Response: " + resultStr);
		}
	}
	
	/**
	 * Same request as GetUserAccountInfo, but the reply is returned unparsed.
	 */
	public String GetUserAccountInfoRaw(String LoginEmail, String LoginPassword, String accountNumber)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "GetUserAcctInfo", parameters);
	}

	public String SendShareTargetInfo(String LoginEmail, String LoginPassword, String accountNumber, String deviceID,
			ShareTargetInfo sti) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", deviceID);
		// A null sti throws NullPointerException here, before anything is sent.
		parameters.put("RequestingDeviceID", sti.RequestingDeviceID);
		parameters.put("RequestingAccountNumber", sti.RequestingAccountNumber);
		parameters.put("TargetAccountNumber", sti.TargetAccountNumber);
		parameters.put("TargetDeviceID", sti.TargetDeviceID);
		return SendToServer(LoginEmail, LoginPassword, accountNumber, "SendShareTargetInfo", parameters);
	}

	public String GetUserAccountID(String LoginEmail, String LoginPassword) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();

		// No account number is known yet, so an empty string goes out as LoginAccountNumber and
		// the map carries only the login fields.
		return SendToServer(LoginEmail, LoginPassword, "", "GetAccountNumber", parameters);
	}

	public String DeleteAccount(String LoginEmail, String LoginPassword, String accountNumber) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "DeleteAccount", parameters);
	}

	public ArrayList<FriendInfo> GetFriends(String LoginEmail, String LoginPassword, String accountNumber)
	{
		ArrayList<FriendInfo> rt = null;

		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("AccountNumber", accountNumber);

			String resultStr = SendToServer(LoginEmail, LoginPassword, accountNumber, "GetAllFriends", parameters);
			Gson gson = new Gson();
			// With the raw HashMap.class, Gson parses each nested JSON object as a LinkedTreeMap.
			// The reply must therefore be an object whose values are objects, keyed by the
			// friend's ID.
			HashMap<String, LinkedTreeMap> resultObj = gson.fromJson(resultStr, HashMap.class);
			rt = new ArrayList<FriendInfo>();

			for (Map.Entry<String, LinkedTreeMap> entry : resultObj.entrySet())
			{
				String key = entry.getKey();

				HashMap devDetails = new HashMap();
				// Copies the inner map entry by entry into a plain HashMap before handing it to
				// FriendInfo.
				for (Map.Entry deviceDetailsEntry : (Set<Map.Entry>) entry.getValue().entrySet())
				{
					devDetails.put(deviceDetailsEntry.getKey(), deviceDetailsEntry.getValue());
				}

				rt.add(new FriendInfo(key, devDetails));
			}
		}
		catch (Exception e)
		{
			// The list already built is discarded, so callers see either every friend or null,
			// never a partial list.
			rt = null;
		}

		return rt;
	}

	public String AddFriend(String LoginEmail, String LoginPassword, String accountNumber,
			String FriendAccountNumberID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("FriendAccountID", FriendAccountNumberID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "AddFriend", parameters);
	}

	public String DeleteFriend(String LoginEmail, String LoginPassword, String accountNumber,
			String FriendAccountNumberID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("FriendAccountID", FriendAccountNumberID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "DeleteFriend", parameters);
	}

	public String RenameDevice(String LoginEmail, String LoginPassword, String accountNumber, String DeviceID,
			String newName) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", DeviceID);
		parameters.put("NewDeviceName", newName);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "RenameDevice", parameters);
	}

	public ArrayList<DeviceInfo> GetDevices(String LoginEmail, String LoginPassword, String accountNumber)
	{
		ArrayList<DeviceInfo> rt = null;

		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("AccountNumber", accountNumber);

			String resultStr = SendToServer(LoginEmail, LoginPassword, accountNumber, "GetAllDevices", parameters);
			Gson gson = new Gson();
			// The outer keys are ignored; every field is read from the inner object of each entry.
			LinkedTreeMap<String, LinkedTreeMap> resultObj = gson.fromJson(resultStr, LinkedTreeMap.class);
			rt = new ArrayList<DeviceInfo>();

			for (Map.Entry<String, LinkedTreeMap> entry : resultObj.entrySet())
			{
				DeviceInfo di = new DeviceInfo();
				// valueOf throws for a missing (null) or unknown type name. That throw, like any
				// other here, makes the whole call return null.
				di.Type = DeviceInfo.DeviceType.valueOf((String) entry.getValue().get("DeviceType"));
				di.DeviceName = (String) entry.getValue().get("DeviceName");
				di.PushServiceRegistrationID = (String) entry.getValue().get("PushServiceRegistrationID");
				di.DeviceID = (String) entry.getValue().get("DeviceID");
				di.AddedOn = DateTime.fromString((String) entry.getValue().get("AddedOn"));

				rt.add(di);
			}
		}
		catch (Exception e)
		{
			rt = null;
		}

		return rt;
	}

	public String AddDevice(String LoginEmail, String LoginPassword, String accountNumber, String DeviceName,
			String DeviceType, String PushServiceRegistrationID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceName", DeviceName);
		parameters.put("DeviceType", DeviceType);

		// The push registration ID is optional and is omitted from the request when blank.
		if (HelperTools.IsNullOrWhiteSpace(PushServiceRegistrationID) == false)
		{
			parameters.put("PushServiceRegistrationID", PushServiceRegistrationID);
		}

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "AddDevice", parameters);
	}

	public String DeleteDevice(String LoginEmail, String LoginPassword, String accountNumber, String DeviceID)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", DeviceID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "DeleteDevice", parameters);
	}

	public String UpdatePushServiceDeviceID(String LoginEmail, String LoginPassword, String accountNumber,
			String DeviceID, String NewPushServiceRegistrationID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", DeviceID);
		// As in AddDevice, a blank new ID leaves the key out rather than sending an empty value.
		if (HelperTools.IsNullOrWhiteSpace(NewPushServiceRegistrationID) == false)
		{
			parameters.put("PushServiceRegistrationID", NewPushServiceRegistrationID);
		}

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "UpdatePushServiceDeviceID", parameters);
	}

	public String CreateShareBeaconID(String LoginEmail, String LoginPassword, String accountNumber) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "GetShareBeaconID", parameters);
	}

	/**
	 * Calls the same server function as the three-argument overload but adds Prefix and
	 * NumCharacters. The count is sent as decimal text, for example 8 becomes "8".
	 */
	public String CreateShareBeaconID(String LoginEmail, String LoginPassword, String accountNumber, String prefix,
			int numCharacters) throws Exception
	{
		HashMap<String, String> parameters = new HashMap();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("Prefix", prefix);
		parameters.put("NumCharacters", numCharacters + "");

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "GetShareBeaconID", parameters);
	}

	public HashMap<String, Map.Entry<DateTime, ArrayList<String>>> GetAllSiteBeaconIDs(String LoginEmail,
			String LoginPassword, String accountNumber) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		// Reuses the full beacon listing and keeps only the site beacons, so the server is asked
		// once for all beacon IDs.
		HashMap<String, Map.Entry<DateTime, ArrayList<String>>> sbids = GetAllShareBeaconIDs(LoginEmail, LoginPassword,
				accountNumber);

		HashMap<String, Map.Entry<DateTime, ArrayList<String>>> rt = new HashMap<String, Map.Entry<DateTime, ArrayList<String>>>();
		for (Map.Entry<String, Map.Entry<DateTime, ArrayList<String>>> entry : sbids.entrySet())
		{
			// Keeps keys such as "S-123" and drops keys such as "AB12". A key shorter than two
			// characters throws StringIndexOutOfBoundsException out of this method.
			if (entry.getKey().substring(0, 2).equals("S-"))
			{
				rt.put(entry.getKey(), entry.getValue());
			}
		}

		return rt;
	}

	public String CreateSiteBeaconID(String LoginEmail, String LoginPassword, String accountNumber) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);

		// Only the account number is sent; the server returns the new ID as text.
		return SendToServer(LoginEmail, LoginPassword, accountNumber, "GetSiteBeaconID", parameters);
	}

	public String DeleteSite(String LoginEmail, String LoginPassword, String accountNumber, String SiteBeaconID)
			throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("SiteBeaconID", SiteBeaconID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "DeleteSite", parameters);
	}

	public String CheckReserveSiteAlias(String LoginEmail, String LoginPassword, String accountNumber,
			String SiteBeaconID, String RequestedAlias) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		// The key names here differ in case from the other calls and are sent exactly as written.
		parameters.put("sbSiteID", SiteBeaconID);
		parameters.put("requestedAlias", RequestedAlias);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "CheckReserveSiteAlias", parameters);
	}

	public String ResolveSiteAliasToSBID(String LoginEmail, String LoginPassword, String accountNumber,
			String siteAlias) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("requestedAlias", siteAlias);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "ResolveSiteAliasToSBID", parameters);
	}

	/**
	 * Unauthenticated lookup through the two-argument SendToServer. Any failure prints a fixed
	 * line and returns null.
	 */
	public WaitingMessage GetShareBeaconMessage(String shareBeaconID)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ShareBeaconID", shareBeaconID);
		WaitingMessage rt = null;

		try
		{
			String result = SendToServer("GetShareBeaconMessage", parameters);
			Gson gson = new Gson();
			rt = gson.fromJson(result, WaitingMessage.class);
		}
		catch (Exception ex)
		{
			System.out.println("Error getting ShareBeacon message.");
			rt = null;
		}

		return rt;
	}

	public HashMap<String, Map.Entry<DateTime, ArrayList<String>>> GetAllShareBeaconIDs(String LoginEmail,
			String LoginPassword, String accountNumber) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		// Asks the server for the nested string form decoded below.
		parameters.put("GetForJava", "True");

		String result = SendToServer(LoginEmail, LoginPassword, accountNumber, "GetAllShareBeaconIDs", parameters);
		Gson g = new Gson();
		Type type = new TypeToken<ArrayList<String>>()
		{
		}.getType();

		// Decoding has three levels that reuse the same list-of-strings type. The reply is a JSON
		// array of strings. Each string is itself a JSON array of three strings: the ID, the
		// creation date text, and a third string that is again a JSON array of storage file IDs.
		ArrayList<String> rawShareBeaconIDInfo = g.fromJson(result, type);
		HashMap<String, Map.Entry<DateTime, ArrayList<String>>> rt = new HashMap<String, Map.Entry<DateTime, ArrayList<String>>>();

		for (String shareBeaconInfoStr : rawShareBeaconIDInfo)
		{
			ArrayList<String> shareBeaconInfo = g.fromJson(shareBeaconInfoStr, type);
			// An inner array with fewer than three elements throws IndexOutOfBoundsException,
			// which propagates to the caller.
			String sbid = shareBeaconInfo.get(0);
			DateTime creationDate = DateTime.fromString(shareBeaconInfo.get(1));
			ArrayList<String> beaconItems = g.fromJson(shareBeaconInfo.get(2), type);

			// If the server repeats an ID, the later entry replaces the earlier one.
			rt.put(sbid, new AbstractMap.SimpleEntry<DateTime, ArrayList<String>>(creationDate, beaconItems));
		}

		return rt;
	}

	/**
	 * Maps each beacon ID to its creation time and the summed size of its storage files, with each
	 * size taken from the given storage connector.
	 */
	public HashMap<String, Map.Entry<DateTime, Long>> GetShareBeaconsDisplayInfo(IStorageConnector storage,
			String LoginEmail, String LoginPassword, String accountNumber)
	{
		HashMap<String, Map.Entry<DateTime, Long>> rt = new HashMap<String, Map.Entry<DateTime, Long>>();
		String exceptionText = "";
		try
		{
			HashMap<String, Map.Entry<DateTime, ArrayList<String>>> allSBInfo = GetAllShareBeaconIDs(LoginEmail,
					LoginPassword, accountNumber);
			for (Map.Entry<String, Map.Entry<DateTime, ArrayList<String>>> sbItem : allSBInfo.entrySet())
			{
				String sbid = sbItem.getKey();
				DateTime ts = sbItem.getValue().getKey();
				ArrayList<String> storageFileIDs = sbItem.getValue().getValue();

				// A long accumulator, so large totals across many files are summed without int
				// overflow. A beacon with no files reports 0.
				long dataSize = 0;
				for (String storageFileID : storageFileIDs)
				{
					dataSize += storage.GetSize(storageFileID);
				}

				Map.Entry<DateTime, Long> entry = new AbstractMap.SimpleEntry<DateTime, Long>(ts, dataSize);
				rt.put(sbid, entry);
			}
		}
		catch (Exception ex)
		{
			exceptionText = ex.toString() + " ";
		}

		return rt;
	}

	public String SyncNotification(String LoginEmail, String LoginPassword, String accountNumber,
			String DeviceIDToSyncFrom, String NotificationShareID, String SyncCommand) throws Exception
	{
		try
		{
			// A null or whitespace-only command is sent as "Delete".
			if (SyncCommand == null || SyncCommand.trim().equals(""))
				SyncCommand = "Delete";

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("AccountNumber", accountNumber);
			parameters.put("NotificationShareID", NotificationShareID);
			parameters.put("SyncCommand", SyncCommand);
			parameters.put("DeviceID", DeviceIDToSyncFrom);

			return SendToServer(LoginEmail, LoginPassword, accountNumber, "SyncNotifications", parameters);
		}
		catch (Exception ex)
		{
			// Rethrows as a plain Exception that carries only the original message.
			throw new Exception(ex.getMessage());
		}
	}

	public String UpdateAccountSettings(String LoginEmail, String LoginPassword, String accountNumber,
			UserAccountSettings newUserAccountSettings) throws Exception
	{
		// The three flags are sent as text by string concatenation, so a true value becomes
		// "true". The keys "First Name" and "Last Name" contain spaces and are sent as written.
		HashMap<String, String> parameters = new HashMap();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("ForJava", "true");
		parameters.put("Email", newUserAccountSettings.Email);
		parameters.put("First Name", newUserAccountSettings.FirstName);
		parameters.put("Last Name", newUserAccountSettings.LastName);
		parameters.put("Password", newUserAccountSettings.Password);
		parameters.put("OnlyAcceptSharesFromFriends", newUserAccountSettings.OnlyAcceptSharesFromFriends + "");
		parameters.put("SendNotificationToAllDevices", newUserAccountSettings.SendNotificationToAllDevices + "");
		parameters.put("EnableNotificationSync", newUserAccountSettings.EnableNotificationSync + "");

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "UpdateAccountSettings", parameters);
	}

	public String InviteFriend(String LoginEmail, String LoginPassword, String accountNumber, String deviceID,
			String futureFriendAccountID, String friendRequestMsg) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		// The value passed as futureFriendAccountID is sent under the FutureFriendAccountEmail
		// key.
		parameters.put("FutureFriendAccountEmail", futureFriendAccountID);
		parameters.put("FriendRequestMsg", friendRequestMsg);
		parameters.put("DeviceID", deviceID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "SendFriendInvite", parameters);
	}

	public String AcceptFriendInvite(String LoginEmail, String LoginPassword, String accountNumber,
			String futureFriendAccountID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("FutureFriendAccountID", futureFriendAccountID);

		return SendToServer(LoginEmail, LoginPassword, accountNumber, "AcceptFriendInvite", parameters);
	}

	public void DeleteStorageFile(String EmailAddress, String Password, String accountNumber, String deviceID,
			List<String> storageFileIDs) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", deviceID);
		// The list is sent as one JSON array string, for example ["a","b"]. The reply is
		// discarded, so only an exception signals failure.
		parameters.put("StorageDirToDelete", (new Gson()).toJson(storageFileIDs));

		SendToServer(EmailAddress, Password, accountNumber, "DeleteStorageFile", parameters);
	}

	public ArrayList<WaitingMessage> GetServerMessages(String LoginEmail, String LoginPassword, String accountNumber,
			String deviceID) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", deviceID);

		String resultStr = SendToServer(LoginEmail, LoginPassword, accountNumber, "CheckMsgPresent", parameters);
		Gson g = new Gson();
		// Parsed with the raw ArrayList.class. Each element must be a string that is itself
		// WaitingMessage JSON; a non-string element throws ClassCastException in the loop.
		ArrayList<String> shareResultsStr = g.fromJson(resultStr, ArrayList.class);
		ArrayList<WaitingMessage> rt = new ArrayList<WaitingMessage>();

		for (String shareResultItemStr : shareResultsStr)
		{
			WaitingMessage sr_item = new Gson().fromJson(shareResultItemStr, WaitingMessage.class);
			rt.add(sr_item);
		}

		return rt;
	}

	public void SendEmail(String LoginEmail, String LoginPassword, String accountNumber, String shareBeaconID,
			String targetEmailAddress, String itemDetails) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("ShareBeaconID", shareBeaconID);
		parameters.put("TargetEmail", targetEmailAddress);
		// The description is sent only when non-blank. The reply is discarded here too.
		if (HelperTools.IsNullOrWhiteSpace(itemDetails) == false)
		{
			parameters.put("Item Description", itemDetails);
		}

		SendToServer(LoginEmail, LoginPassword, accountNumber, "SendSBEmail", parameters);
	}

	public void SendEmailNative(String LoginEmail, String LoginPassword, String accountNumber, String nativeMessage,
			String targetEmailAddress) throws Exception
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AccountNumber", accountNumber);
		parameters.put("NativeMsg", nativeMessage);
		parameters.put("TargetEmail", targetEmailAddress);

		// As in SendEmail, the reply is discarded, so only an exception signals failure.
		SendToServer(LoginEmail, LoginPassword, accountNumber, "SendNativeEmail", parameters);
	}

	// additionalParameters can be null.
	public ShareResponseInfo GenericShareData(String LoginEmail, String LoginPassword, String requestID,
			String accountNumber, String deviceID, String targetAccountNumber, String targetDeviceID,
			String shareTypeStr, String sharedObjectData, String shareID, List<String> storageFileIDs,
			HashMap<String, String> additionalParameters) throws Exception
	{
		// A null list is sent as the JSON text "[]" rather than omitted.
		if (storageFileIDs == null)
		{
			storageFileIDs = new ArrayList<String>();
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("RequestID", requestID);
		parameters.put("AccountNumber", accountNumber);
		parameters.put("DeviceID", deviceID);
		parameters.put("TargetAccountID", targetAccountNumber);
		// The server always receives a TargetDeviceID key; null is sent as an empty string.
		if (targetDeviceID == null)
		{
			parameters.put("TargetDeviceID", "");
		}
		else
		{
			parameters.put("TargetDeviceID", targetDeviceID);
		}

		parameters.put("ShareType", shareTypeStr);
		parameters.put("ShareID", shareID);
		parameters.put("SharedObjectData", sharedObjectData);
		// The storage IDs and any additional parameters are each nested as a single JSON string
		// value inside the flat string map.
		parameters.put("StorageDirs", (new Gson()).toJson(storageFileIDs));

		// Omitted entirely when null, as the comment above allows.
		if (additionalParameters != null)
		{
			parameters.put("AdditionalParameters", (new Gson()).toJson(additionalParameters));
		}

		String resultStr = SendToServer(LoginEmail, LoginPassword, accountNumber, "ShareData", parameters);

		ShareResponseInfo sri = null;
		try
		{
			sri = new Gson().fromJson(resultStr, ShareResponseInfo.class);
		}
		catch (Exception ex)
		{
			// A reply that fails to parse is treated as server error text. It is rethrown with
			// that text when it mentions "Unauthorized"; otherwise the Gson exception itself
			// propagates.
			if (resultStr.contains("Unauthorized"))
				throw new Exception(resultStr); // server returns exception text

			throw ex;
		}

		return sri;
	}

	// --- Helpers ---
	public String SendToServer(String LoginEmail, String LoginPassword, String accountNumber, String functionName,
			HashMap<String, String> parameters) throws Exception
	{
		// Writes into the caller's map and overwrites any keys with the same names. Every caller
		// shown builds a fresh map per call, so these values do not carry over between requests.
		parameters.put("LoginAccountNumber", accountNumber);
		parameters.put("LoginEmail", LoginEmail);
		parameters.put("LoginPassword", LoginPassword);

		return SendToServer(functionName, parameters);
	}

	public String SendToServer(String functionName, HashMap<String, String> parameters) throws Exception
	{
		String response = "";
		// A caller-supplied RequestID, as in GenericShareData, is kept. It is set before the loop,
		// so every retry of this call reuses the same ID.
		if (parameters.containsKey("RequestID") == false)
			parameters.put("RequestID", UUID.randomUUID().toString());

		// fetching a key does not use up an attempt
		int i = 3;
		// Trace: pass 1 fetches a key with i at 3, pass 2 sends and on a security failure drops i
		// to 2, and pass 4 drops it to 1. Pass 6 throws on failure, so at most three encrypted
		// sends are made.
		while (i > 0)
		{
			if (HelperTools.IsNullOrWhiteSpace(ServerPublicKey)) // server
																	// encryption
																	// key
			{
				// get key from server and create a new client secret
				ServerPublicKey = SendToServer("GetPublicKey", "");

				ClientSecret = UUID.randomUUID().toString();
			}
			else
			{
				// The parameters are serialized only after the login fields and RequestID have
				// been added, so they are encrypted too.
				String bodyStr = new Gson().toJson(parameters);
				String encrypted_params = BasicAES.encrypt(bodyStr, ClientSecret);
				String encrypted_clientSecret = AsymmetricEncryption.EncryptText(ClientSecret, ServerPublicKey);

				// The post body is a two-element JSON array: the encrypted secret first, then the
				// encrypted parameters.
				response = SendToServer(functionName,
						new Gson().toJson(new String[]
						{ encrypted_clientSecret, encrypted_params }));
				// Any other reply, including server error text, is returned to the caller
				// unchanged.
				if (response.equals("Security Check Failed") == false)
				{
					break;
				}
				else
				{
					// security check failed, get new key from server.
					ServerPublicKey = "";
					// On the last allowed attempt, no new key is fetched and the failure becomes
					// an exception.
					if (i <= 1)
					{
						throw new Exception("Failed to connect to server: security validation failed!");
					}
					i--;
				}
			}
		}
		return response;
	}

	private static String SendToServer(String functionName, String postBody) throws IOException
	{
		// i runs from Servers.length down to 0, so with three servers there are four attempts.
		// Starting at index 0, failures move through 1 and 2, and the fourth attempt wraps back to
		// 0.
		for (int i = Servers.length; i >= 0; i--)
		{
			try
			{
				// Each attempt builds a new client for the current index, so a successful server
				// stays selected for later calls.
				BasicClient c = new BasicClient(getServerAddress());
				c.Credentials = GetCredentials();
				c.Timeout = Timeout;
				return c.SendToServer(functionName, postBody);
			}
			catch (Exception ex)
			{
				//failover to next server
				LastUsedServerIndex++;
				
				// Failures before the last attempt are swallowed. The exception from the final
				// attempt is rethrown.
				if (i <= 0)
				{
					//no more servers: throw exception
					throw ex;
				}
			}

		}

		return "";
	}

	private static String getServerAddress()
	{
		// Wraps an index pushed past the end by failover back to the default server.
		if (LastUsedServerIndex > Servers.length - 1)
			LastUsedServerIndex = 0;

		return Servers[LastUsedServerIndex];
	}

	private static NetworkCredential GetCredentials()
	{
		// Every attempt gets a new NetworkCredential with the same fixed user name and password.
		return new NetworkCredential("YOUR_CLIENT_USER", "YOUR_CLIENT_PASSWORD");
	}
}
