/*
 * Round-trips shareable types through ShareableObject.Save and ShareableObject.Load, which
 * rebuilds an object of the saved type from the text. The cases cover a note whose text holds
 * quotes and a newline, and a password-protected Site. That Site's saved form must not show its
 * objects as plain text. Its objects must still load with the password after another copy, which
 * never had the password, loads and saves it again. The last cases cover Load refusing a type that
 * is not shareable, and a WaitingMessage whose attached link is read both as Gson-serialized
 * SerializableContent and as bare Save text.
 */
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
		// The quotes and the newline check that escaping survives the round trip.
		note.Description = "milk \"2%\"\nbread";
		Note n = (Note) ShareableObject.Load(note.Save());
		assertEquals(note.Title, n.Title);
		assertEquals(note.Description, n.Description);
	}

	@Test
	public void ProtectedSiteKeepsItsObjectsEncryptedWithoutItsPassword() throws Exception
	{
		Note note = new Note();
		note.Title = "Groceries";
		Site site = new Site();
		site.SiteBeaconID = "S-1";
		// Only the password hash is set at this point, and the saved text must already hide the
		// note's title.
		site.HashedSitePassword = SWTools.HashPassword(site.SiteBeaconID, "pw", -1);
		site.SiteObjects.add(new SiteObjectInfo(note));
		assertFalse(site.Save().contains("Groceries"));
		site.SitePassword = "pw";
		// as another device gets it: loaded without the password, then saved again
		Site got = (Site) ShareableObject.Load(((Site) ShareableObject.Load(site.Save())).Save());
		// The note decrypts with the password even though neither intermediate load was given it.
		got.LoadSiteObjects("pw");
		assertEquals(1, got.SiteObjects.size());
		assertEquals("Groceries", ((Note) got.SiteObjects.get(0).AttachedObject).Title);
	}

	@Test(expected = ClassNotFoundException.class)
	public void RefusesATypeThatIsNotShareable() throws Exception
	{
		// The JsonData holds valid JSON, so the ClassNotFoundException can only come from the type
		// name java.lang.String.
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
		// Replaces the wrapped SerializableContent with the bare Save text; GetAttachedContent
		// must give the same link for both forms.
		got.MessageContent.put("SharedObjectData", got.GetAttachedContent().Data);
		assertEquals(link.URL, ((Link) ShareableObject.Load(got.GetAttachedContent().Data)).URL);
	}
}
