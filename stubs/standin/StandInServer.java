// Stand-in for the three outside services the app talks to, which can't be had: the web service
// (SyteRa.ShareWiizClient, .../HWebService.svc/PostInvoke), the user service (SyteRa.SWUserServiceConnector,
// same path) and the file service (SyteRa.ShareWiizFileServer and AndroidShareWiizFileServer,
// .../FileService.svc/<operation>). It speaks their protocol as the client code expects it and keeps its
// state in memory: accounts, devices, friends and invites, messages queued per device, ShareBeacon and
// site ids, stored files. Mail, stats and feedback are recorded on standard output; nothing leaves the machine.
// Start: java -cp <classpath> standin.StandInServer [port]; then run the app with -Dsharewiiz.server=<base address>.
package standin;

import SyteRa.BasicAES;
import SyteRa.GsonHelper;
import SyteRa.HelperTools;
import SyteRa.SWTools;
import SyteRa.UploadFileRequest;
import SyteRa.UserAccountSettings;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each HTTP request is read in full and then handled under the server's own lock, so the in-memory
 * maps are read and changed by one request at a time. Any exception comes back as a 200 reply
 * starting "Error: ", and an unmatched path gets a 404. PostInvoke bodies go through Invoke, which
 * answers GetPublicKey in the clear and otherwise uses its RSA key to decrypt a secret that
 * unlocks the AES-encrypted parameter map. Answer then checks the login email and password for
 * every request type except a few handled first. FileService picks its operation from the last
 * path segment and checks the file key that GetStorageConnectorInfo hands out.
 */
public class StandInServer
{
	private static final Gson gson = new Gson();
	private static final String FileServerInfo = "standin";

	private final KeyPair Keys;
	private final String FileKey = UUID.randomUUID().toString().replace("-", "");
	private final Map<String, Account> Accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<WaitingMessage>> Queues = new HashMap<String, List<WaitingMessage>>();
	private final Map<String, Beacon> Beacons = new LinkedHashMap<String, Beacon>();
	private final Map<String, Map<String, byte[]>> Folders = new LinkedHashMap<String, Map<String, byte[]>>();
	private final Map<String, Date> FolderDates = new HashMap<String, Date>();
	private final Map<String, String[]> PendingAccounts = new HashMap<String, String[]>();
	private final Set<String> Referrals = new HashSet<String>();

	static class Account
	{
		UserAccountSettings Settings = new UserAccountSettings();
		Map<String, Map<String, String>> Devices = new LinkedHashMap<String, Map<String, String>>();
		Set<String> Friends = new LinkedHashSet<String>();
	}

	static class Beacon
	{
		String Owner, Created, Alias;
		List<String> StorageDirs = new ArrayList<String>();
		WaitingMessage Message;
	}

	private StandInServer() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		Keys = kpg.generateKeyPair();
	}

	/** Starts a new server on 127.0.0.1 (port 0: a free one) and returns its base address */
	public static String Start(int port) throws Exception
	{
		final StandInServer s = new StandInServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", x -> s.Handle(x));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception
	{
		String base = Start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in server at " + base + "; run the app with -Dsharewiiz.server=" + base);
	}

	private void Handle(HttpExchange x) throws java.io.IOException
	{
		byte[] reply;
		try
		{
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			synchronized (this)
			{
				if (path.endsWith("/PostInvoke"))
					reply = Invoke(new String(body, UTF_8)).getBytes(UTF_8);
				else if (path.contains("/FileService.svc/"))
					reply = FileService(path.substring(path.lastIndexOf('/') + 1), body);
				else
					reply = null;
			}
		}
		catch (Exception e)
		{
			reply = ("Error: " + e).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
		if (reply != null)
			x.getResponseBody().write(reply);
		x.close();
	}

	// --- web service and user service: {"RequestType":..,"JsonData":"[RSA(secret), AES(parameters)]"} ---
	private String Invoke(String body) throws Exception
	{
		Map<?, ?> request = gson.fromJson(body, Map.class);
		String type = (String) request.get("RequestType");
		if (type.equals("GetPublicKey"))
		{
			RSAPublicKey pub = (RSAPublicKey) Keys.getPublic();
			return "<RSAKeyValue><Modulus>" + Base64.getEncoder().encodeToString(pub.getModulus().toByteArray())
					+ "</Modulus><Exponent>" + Base64.getEncoder().encodeToString(pub.getPublicExponent().toByteArray())
					+ "</Exponent></RSAKeyValue>";
		}
		Map<String, String> p;
		try
		{
			String[] parts = gson.fromJson((String) request.get("JsonData"), String[].class);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, Keys.getPrivate());
			String secret = new String(rsa.doFinal(Base64.getDecoder().decode(parts[0])), UTF_8);
			p = gson.fromJson(BasicAES.decrypt(parts[1], secret), new TypeToken<HashMap<String, String>>() {}.getType());
		}
		catch (Exception e)
		{
			return "Security Check Failed";
		}
		return Answer(type, p);
	}

	private String Answer(String type, Map<String, String> p) throws Exception
	{
		switch (type)
		{
			case "Echo":
				return p.get("Message");
			case "TestStorage":
				return "OK";
			case "SendInviteEmail":
			case "PostStats":
			case "SendFeedback":
				return Record(type, p);
			case "InstallByReferrer":
				return String.valueOf(Referrals.add(p.get("DeviceUniqueID")));
			case "AddTempAccount":
			{
				String pending = UUID.randomUUID().toString();
				PendingAccounts.put(pending, new String[] { p.get("FirstName"), p.get("LastName"), p.get("Email"), p.get("Password") });
				p.put("PendingAccountID", pending);
				Record(type, p); // the confirmation mail
				return pending;
			}
			case "ConfirmAccount":
			{
				String[] a = PendingAccounts.remove(p.get("PendingAccountID"));
				return a == null ? "Error: No such pending account." : NewAccount(a[0], a[1], a[2], a[3]);
			}
			case "UpgradeToPro":
				return "Error: No payment received."; // unpaid: the account's limits stay as they are
			case "CreateAccount":
			case "CreateTemporaryAccount":
				return NewAccount(p.get("FirstName"), p.get("LastName"), p.get("Email"), p.get("Password"));
			case "GetAccountNumber":
			{
				Account a = ByEmail(p.get("LoginEmail"));
				if (a == null)
					return "Error: Account does not exist.";
				return a.Settings.Password.equals(p.get("LoginPassword")) ? a.Settings.AccountID : "Error: Unauthorized";
			}
			case "GetShareBeaconMessage":
			{
				Beacon b = Beacons.get(p.get("ShareBeaconID"));
				return b == null || b.Message == null ? "null" : gson.toJson(b.Message);
			}
		}

		Account me = ByEmail(p.get("LoginEmail"));
		if (me == null || !me.Settings.Password.equals(p.get("LoginPassword")))
			return "Error: Unauthorized";
		UserAccountSettings s = me.Settings;
		String id = s.AccountID;
		switch (type)
		{
			case "GetUserAcctInfo":
				return gson.toJson(s);
			case "UpdateAccountSettings":
			{
				Account other = ByEmail(p.get("Email"));
				if (other != null && other != me)
					return "Error: An account with this email already exists.";
				s.Email = p.get("Email");
				s.Password = p.get("Password");
				s.FirstName = p.get("First Name");
				s.LastName = p.get("Last Name");
				s.DisplayName = s.FirstName + " " + s.LastName;
				s.OnlyAcceptSharesFromFriends = Boolean.parseBoolean(p.get("OnlyAcceptSharesFromFriends"));
				s.SendNotificationToAllDevices = Boolean.parseBoolean(p.get("SendNotificationToAllDevices"));
				s.EnableNotificationSync = Boolean.parseBoolean(p.get("EnableNotificationSync"));
				return "Account Updated Successfully";
			}
			case "DeleteAccount":
				for (String d : me.Devices.keySet())
					Queues.remove(d);
				for (Account a : Accounts.values())
					a.Friends.remove(id);
				Beacons.values().removeIf(b -> b.Owner.equals(id));
				Accounts.remove(id);
				return "Account Deleted Successfully";
			case "GetAllFriends":
			{
				Map<String, Map<String, String>> r = new LinkedHashMap<String, Map<String, String>>();
				for (String f : me.Friends)
					r.put(f, Map.of("Name", Accounts.get(f).Settings.DisplayName, "Email", Accounts.get(f).Settings.Email));
				return gson.toJson(r);
			}
			case "AddFriend":
				return Befriend(me, Accounts.get(p.get("FriendAccountID")));
			case "DeleteFriend":
			{
				me.Friends.remove(p.get("FriendAccountID"));
				Account f = Accounts.get(p.get("FriendAccountID"));
				if (f != null)
					f.Friends.remove(id);
				return "Success";
			}
			case "AddDevice":
			{
				String d = UUID.randomUUID().toString();
				Map<String, String> dev = new LinkedHashMap<String, String>();
				dev.put("DeviceType", p.get("DeviceType"));
				dev.put("DeviceName", p.get("DeviceName"));
				dev.put("PushServiceRegistrationID", p.get("PushServiceRegistrationID"));
				dev.put("DeviceID", d);
				dev.put("AddedOn", Format(new Date()));
				me.Devices.put(d, dev);
				Queues.put(d, new ArrayList<WaitingMessage>());
				return d;
			}
			case "GetAllDevices":
				return gson.toJson(me.Devices);
			case "RenameDevice":
			case "UpdatePushServiceDeviceID":
			case "DeleteDevice":
			{
				Map<String, String> dev = me.Devices.get(p.get("DeviceID"));
				if (dev == null)
					return "Error: Device not found.";
				if (type.equals("RenameDevice"))
					dev.put("DeviceName", p.get("NewDeviceName"));
				else if (type.equals("UpdatePushServiceDeviceID"))
					dev.put("PushServiceRegistrationID", p.get("PushServiceRegistrationID"));
				else
				{
					me.Devices.remove(p.get("DeviceID"));
					Queues.remove(p.get("DeviceID"));
				}
				return "Success";
			}
			case "SendFriendInvite":
			{
				Account f = ByEmail(p.get("FutureFriendAccountEmail"));
				if (f == null)
					return "Error: " + p.get("FutureFriendAccountEmail") + " is not a ShareWiiz member.";
				if (!f.Settings.GetPendingFriendRequests().contains(id))
					f.Settings.GetPendingFriendRequests().add(id);
				ToDevices(f, null, Msg(MessageType.FriendInvite, s, "FriendRequestSenderAccountID", id,
						"FriendRequestSenderName", s.DisplayName, "FriendRequestMsg", p.get("FriendRequestMsg")));
				return "Friend invite sent to " + f.Settings.DisplayName + ".";
			}
			case "AcceptFriendInvite":
			{
				Account f = Accounts.get(p.get("FutureFriendAccountID"));
				if (f == null || !s.GetPendingFriendRequests().remove(f.Settings.AccountID))
					return "Error: No friend invite from this account.";
				ToDevices(f, null, Msg(MessageType.InviteAccepted, s, "FriendRequestSenderAccountID", id, "FriendRequestSenderName", s.DisplayName));
				return Befriend(me, f);
			}
			case "ShareData":
			{
				String target = p.get("TargetAccountID");
				WaitingMessage m = Msg(MessageType.ShareRequestData, s, "SharedObjectData", p.get("SharedObjectData"),
						"RequestID", UUID.randomUUID().toString(), "OriginalRequestID", p.get("RequestID"),
						"UniqueRequestID", p.get("ShareID"), "ShareType", p.get("ShareType"), "SenderDeviceID", p.get("DeviceID"));
				Beacon b = Beacons.get(target);
				Account t = Accounts.get(target);
				boolean posted = false;
				if (b != null)
				{
					b.Message = m;
					b.StorageDirs = gson.fromJson(p.get("StorageDirs"), new TypeToken<ArrayList<String>>() {}.getType());
					posted = true;
				}
				else if (t != null && (t == me || t.Friends.contains(id) || !t.Settings.OnlyAcceptSharesFromFriends))
					posted = ToDevices(t, p.get("TargetDeviceID"), m);
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("Status", posted ? "Posted" : "Failed");
				r.put("AreFriends", t != null && t.Friends.contains(id));
				return gson.toJson(r);
			}
			case "CheckMsgPresent":
			{
				List<String> r = new ArrayList<String>();
				List<WaitingMessage> q = me.Devices.containsKey(p.get("DeviceID")) ? Queues.get(p.get("DeviceID")) : new ArrayList<WaitingMessage>();
				for (WaitingMessage m : q)
					r.add(gson.toJson(m));
				q.clear();
				return gson.toJson(r);
			}
			case "SyncNotifications":
			{
				String share = p.get("NotificationShareID");
				for (String d : me.Devices.keySet())
				{
					if (d.equals(p.get("DeviceID")))
						continue;
					Queues.get(d).removeIf(m -> share.equals(m.getShareID()));
					if (s.EnableNotificationSync)
						Queues.get(d).add(Msg(MessageType.NotificationSync, s, "NotificationShareID", share));
				}
				return "Success";
			}
			case "SendShareTargetInfo":
			{
				Account r = Accounts.get(p.get("RequestingAccountNumber"));
				if (r == null || HelperTools.IsNullOrWhiteSpace(p.get("RequestingDeviceID")) || !ToDevices(r, p.get("RequestingDeviceID"),
						Msg(MessageType.ShareTargetInfo, s, "RequestingAccountNumber", p.get("RequestingAccountNumber"),
								"RequestingDeviceID", p.get("RequestingDeviceID"), "TargetAccountNumber", p.get("TargetAccountNumber"),
								"TargetDeviceID", p.get("TargetDeviceID"))))
					return "Error: Device not found.";
				return "Success";
			}
			case "GetShareBeaconID":
				return NewBeacon(id, p.containsKey("Prefix") ? p.get("Prefix") : "",
						p.containsKey("NumCharacters") ? Integer.parseInt(p.get("NumCharacters")) : 7);
			case "GetSiteBeaconID":
				return NewBeacon(id, "S-", 7);
			case "GetAllShareBeaconIDs":
			{
				List<String> r = new ArrayList<String>();
				for (Map.Entry<String, Beacon> e : Beacons.entrySet())
					if (e.getValue().Owner.equals(id))
						r.add(gson.toJson(new String[] { e.getKey(), e.getValue().Created, gson.toJson(e.getValue().StorageDirs) }));
				return gson.toJson(r);
			}
			case "DeleteSite":
			{
				Beacon b = Beacons.get(p.get("SiteBeaconID"));
				if (b == null || !b.Owner.equals(id))
					return "Error: Site not found.";
				Beacons.remove(p.get("SiteBeaconID"));
				return "Success";
			}
			case "CheckReserveSiteAlias":
			{
				Beacon b = Beacons.get(p.get("sbSiteID"));
				String alias = p.get("requestedAlias");
				if (b == null || !b.Owner.equals(id))
					return "Error: Site not found.";
				for (Beacon o : Beacons.values())
					if (o != b && alias.equalsIgnoreCase(o.Alias))
						return "Error: " + alias + " is already in use.";
				b.Alias = alias;
				return "Success: " + alias + " reserved.";
			}
			case "ResolveSiteAliasToSBID":
				for (Map.Entry<String, Beacon> e : Beacons.entrySet())
					if (p.get("requestedAlias").equalsIgnoreCase(e.getValue().Alias))
						return e.getKey();
				return "Error: Alias not found.";
			case "GetStorageConnectorInfo":
			{
				String r = "4";
				for (String c : new String[] { "standin-dropbox-secret", "standin-dropbox-key", FileServerInfo, FileKey })
					r += String.format("%02d", c.length()) + c;
				return r;
			}
			case "DeleteStorageFile":
				for (String dir : gson.fromJson(p.get("StorageDirToDelete"), String[].class))
				{
					String folder = SWTools.ParseStorageUniqueFolderID(dir).get("uniquefolderid");
					Folders.remove(folder);
					FolderDates.remove(folder);
					for (Beacon b : Beacons.values())
						b.StorageDirs.remove(dir);
				}
				return "OK";
			case "SendSBEmail":
			case "SendNativeEmail":
				return Record(type, p);
		}
		return "Error: Unknown request " + type;
	}

	// --- file service: most bodies are BasicAES.encrypt(x, FileKey) ---
	private byte[] FileService(String op, byte[] body) throws Exception
	{
		String text = new String(body, UTF_8);
		switch (op)
		{
			case "UploadFile":
			{
				UploadFileRequest r = GsonHelper.BinarySupportedGson.fromJson(text, UploadFileRequest.class);
				if (!BasicAES.decrypt(r.ServerInfo, FileKey).equals(FileServerInfo + ";"))
					return "Error: Unknown server".getBytes(UTF_8);
				Folder(r.UniqueFolderID).put(r.FileName, r.FileData);
				return "OK".getBytes(UTF_8);
			}
			case "DownloadFile":
			{
				String[] a = text.split("&", 3); // server info & folder & file name
				Map<String, byte[]> f = Folders.get(a[1]);
				if (!BasicAES.decrypt(a[0], FileKey).equals(FileServerInfo + ";") || f == null || !f.containsKey(a[2]))
					return new byte[0];
				return f.get(a[2]);
			}
			case "ListDirectories":
				return gson.toJson(Folders.keySet()).getBytes(UTF_8);
		}
		String arg = BasicAES.decrypt(text, FileKey);
		String r;
		switch (op)
		{
			case "CreateDirectory":
				Folder(arg);
				r = "OK";
				break;
			case "DeleteDirectory":
				for (String f : gson.fromJson(arg, String[].class))
				{
					Folders.remove(f);
					FolderDates.remove(f);
				}
				r = "OK";
				break;
			case "GetSize":
			{
				long size = 0;
				for (byte[] d : Folders.getOrDefault(arg, Map.of()).values())
					size += d.length;
				r = String.valueOf(size);
				break;
			}
			case "GetModifiedDate":
				r = FolderDates.containsKey(arg) ? Format(FolderDates.get(arg)) : "Error: Folder not found";
				break;
			case "ContainsStorageItem":
				r = String.valueOf(Folders.containsKey(arg));
				break;
			case "ContainsFile":
			{
				int slash = arg.lastIndexOf('/');
				r = String.valueOf(Folders.getOrDefault(arg.substring(0, slash), Map.of()).containsKey(arg.substring(slash + 1)));
				break;
			}
			default:
				return null;
		}
		return r.getBytes(UTF_8);
	}

	// --- helpers ---
	private String NewAccount(String first, String last, String email, String password)
	{
		if (ByEmail(email) != null)
			return "Error: An account with this email already exists.";
		Account a = new Account();
		UserAccountSettings s = a.Settings;
		s.AccountID = UUID.randomUUID().toString();
		s.FirstName = first;
		s.LastName = last;
		s.DisplayName = first + " " + last;
		s.Email = email;
		s.Password = password;
		Accounts.put(s.AccountID, a);
		return s.AccountID;
	}

	private Account ByEmail(String email)
	{
		for (Account a : Accounts.values())
			if (a.Settings.Email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	private String Befriend(Account a, Account b)
	{
		if (b == null)
			return "Error: Account does not exist.";
		a.Friends.add(b.Settings.AccountID);
		b.Friends.add(a.Settings.AccountID);
		return "Success";
	}

	/** Queues a message for one device of the account, or for all its devices when none is named */
	private boolean ToDevices(Account a, String deviceID, WaitingMessage m)
	{
		boolean queued = false;
		for (String d : a.Devices.keySet())
		{
			if (HelperTools.IsNullOrWhiteSpace(deviceID) || d.equals(deviceID))
			{
				Queues.get(d).add(m);
				queued = true;
			}
		}
		return queued;
	}

	private static WaitingMessage Msg(MessageType type, UserAccountSettings sender, String... content)
	{
		WaitingMessage m = new WaitingMessage();
		m.SetMessageType(type);
		m.SenderAccountID = sender.AccountID;
		m.MessageContent.put("SenderAccountDisplayName", sender.DisplayName);
		for (int i = 0; i < content.length; i += 2)
			m.MessageContent.put(content[i], content[i + 1]);
		return m;
	}

	private String NewBeacon(String owner, String prefix, int length)
	{
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", sbid;
		SecureRandom random = new SecureRandom();
		do
		{
			sbid = prefix;
			for (int i = 0; i < length; i++)
				sbid += chars.charAt(random.nextInt(chars.length()));
		}
		while (Beacons.containsKey(sbid));
		Beacon b = new Beacon();
		b.Owner = owner;
		b.Created = Format(new Date());
		Beacons.put(sbid, b);
		return sbid;
	}

	private Map<String, byte[]> Folder(String id)
	{
		FolderDates.put(id, new Date());
		return Folders.computeIfAbsent(id, k -> new LinkedHashMap<String, byte[]>());
	}

	private String Record(String type, Map<String, String> p)
	{
		p.keySet().removeIf(k -> k.startsWith("Login"));
		System.out.println("Recorded " + type + ": " + p);
		return "OK";
	}

	private static String Format(Date d)
	{
		return new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US).format(d);
	}
}
