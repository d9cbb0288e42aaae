package SyteRa;

import static org.junit.Assert.*;

import org.junit.Test;

import com.google.gson.Gson;

/** Shared items travel as ShareableObject.Save() text and come back as the same type. */
public class ShareableObjectTest
{
	@Test
	public void NoteComesBackFromSave() throws Exception
	{
		Note note = new Note();
		note.Title = "Groceries";
		note.Description = "milk \"2%\"\nbread";
		Note n = (Note) ShareableObject.Load(note.Save());
		assertEquals(note.Title, n.Title);
		assertEquals(note.Description, n.Description);
	}

	@Test(expected = ClassNotFoundException.class)
	public void RefusesATypeThatIsNotShareable() throws Exception
	{
		ShareableObject.Load("{\"TypeName\":\"java.lang.String\",\"JsonData\":\"\\\"x\\\"\"}");
	}

	@Test
	public void MessageGivesItsAttachedLinkInBothForms() throws Exception
	{
		Link link = new Link();
		link.URL = "http://example.com/";
		WaitingMessage sent = new WaitingMessage();
		sent.SetMessageType(WaitingMessage.MessageType.ShareRequestData);
		sent.MessageContent.put("SharedObjectData", new Gson().toJson(new SerializableContent(link.Save(), false)));

		// as the server relays it (Gson), then with the bare Save() text RetrieveViaWifiDirect stores back
		WaitingMessage got = new Gson().fromJson(new Gson().toJson(sent), WaitingMessage.class);
		assertFalse(got.GetAttachedContent().IsEncrypted());
		assertEquals(link.URL, ((Link) ShareableObject.Load(got.GetAttachedContent().Data)).URL);
		got.MessageContent.put("SharedObjectData", got.GetAttachedContent().Data);
		assertEquals(link.URL, ((Link) ShareableObject.Load(got.GetAttachedContent().Data)).URL);
	}
}
