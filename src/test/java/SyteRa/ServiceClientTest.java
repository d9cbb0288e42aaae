package SyteRa;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The client classes against the stand-in server, reached through the sharewiiz.server property */
public class ServiceClientTest
{
	private static String Server;
	private final ShareWiizClient client = new ShareWiizClient();

	@BeforeClass
	public static void StartServer() throws Exception
	{
		Server = StandInServer.Start(0);
	}

	@Before
	public void PointAtServer()
	{
		System.setProperty("sharewiiz.server", Server);
	}

	private String NewAccount(String email) throws Exception
	{
		return client.CreateNewAccount("Ann", "Lee", email, "pw", null);
	}

	@Test
	public void RegisterAndLogIn() throws Exception
	{
		String id = NewAccount("ann@example.com");
		assertTrue(NewAccount("ann@example.com").toLowerCase().contains("already exist"));
		assertEquals(id, client.GetUserAccountID("ann@example.com", "pw"));
		assertTrue(client.GetUserAccountID("ann@example.com", "wrong").toLowerCase().contains("unauthorized"));
	}

	@Test
	public void AddTwoDevices() throws Exception
	{
		String id = NewAccount("dev@example.com");
		String phone = client.AddDevice("dev@example.com", "pw", id, "Phone", "Android", null);
		String tablet = client.AddDevice("dev@example.com", "pw", id, "Tablet", "Android", "push-1");
		ArrayList<DeviceInfo> devices = client.GetDevices("dev@example.com", "pw", id);
		assertEquals(2, devices.size());
		assertEquals(phone, devices.get(0).DeviceID);
		assertEquals("Tablet", devices.get(1).DeviceName);
		assertEquals(tablet, devices.get(1).DeviceID);
		assertEquals("push-1", devices.get(1).PushServiceRegistrationID);
	}

	@Test
	public void ShareArrivesAtFriendsDeviceAndDecrypts() throws Exception
	{
		String sender = NewAccount("from@example.com"), receiver = NewAccount("to@example.com");
		String senderDevice = client.AddDevice("from@example.com", "pw", sender, "Phone", "Android", null);
		String receiverDevice = client.AddDevice("to@example.com", "pw", receiver, "Phone", "Android", null);
		client.AddFriend("from@example.com", "pw", sender, receiver);

		Note note = new Note();
		note.Title = "Hello";
		note.Description = "Über den Wolken & <mehr>";
		PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), note);
		ShareResponseInfo response = client.GenericShareData("from@example.com", "pw", request.RequestID, sender, senderDevice,
				receiver, receiverDevice, "BasicShare", request.GetEncryptedData("secret-key"), "share-1", request.UsedStorageDirs, null);
		assertEquals("Posted", response.Status.name());
		assertTrue(response.AreFriends);

		ArrayList<WaitingMessage> messages = client.GetServerMessages("to@example.com", "pw", receiver, receiverDevice);
		assertEquals(1, messages.size());
		WaitingMessage message = messages.get(0);
		assertEquals(WaitingMessage.MessageType.ShareRequestData, message.GetMessageType());
		assertEquals(sender, message.SenderAccountID);
		assertEquals(request.RequestID, message.MessageContent.get("OriginalRequestID"));
		assertTrue(message.GetAttachedContent().IsEncrypted());
		Note received = (Note) ShareableObject.Load(BasicAES.decrypt(message.GetAttachedContent().Data, "secret-key"));
		assertEquals(note.Description, received.Description);
		assertTrue(client.GetServerMessages("to@example.com", "pw", receiver, receiverDevice).isEmpty());
	}

	@Test
	public void FilePartsComeBackTheSame() throws Exception
	{
		String id = NewAccount("files@example.com");
		String[] info = client.GetStorageConnectorInfo("files@example.com", "pw", id);
		ShareWiizFileServer files = new ShareWiizFileServer(info[2], info[3]);
		String storageId = SWTools.BuildStorageUniqueFolderID(files.CreateDirectory(), "ShareWiizFileServer", null);
		byte[] part0 = new byte[5000], part1 = new byte[] { 0, -1, 38, 61 };
		new java.util.Random(1).nextBytes(part0);
		files.CreateFile(storageId, "File.part0", part0);
		files.CreateFile(storageId, "File.part1", part1);
		assertArrayEquals(part0, files.DownloadFile(storageId, "File.part0", 10));
		assertArrayEquals(part1, files.DownloadFile(storageId, "File.part1", 10));
		assertEquals(5004, files.GetSize(storageId));
	}

	@Test
	public void StaleKeyIsDroppedAndRequestRetried() throws Exception
	{
		NewAccount("retry@example.com"); // the client now holds this server's key
		System.setProperty("sharewiiz.server", StandInServer.Start(0)); // a server with another key
		String id = NewAccount("retry@example.com");
		assertFalse(id.contains("Security") || id.contains("already exist"));
		assertEquals(id, client.GetUserAccountID("retry@example.com", "pw"));
	}
}
