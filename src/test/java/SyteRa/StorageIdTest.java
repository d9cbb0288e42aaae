/*
 * Tests the storage-id helpers in SWTools. It builds an id and parses it back into a map. It
 * checks the defaults used for a null server type and blank server info, and that a bare folder id
 * parses to a map with the single key uniquefolderid. It also checks that FindStorageConnector
 * picks the connector for the id's server type, and the Dropbox one for a bare id.
 */
package SyteRa;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;

/** Storage ids: servertype=..&serverinfo=..&uniquefolderid=.. (SWTools). */
public class StorageIdTest
{
	@Test
	public void BuildsAndParsesAFileServerId()
	{
		String id = SWTools.BuildStorageUniqueFolderID("f-42", "ShareWiizFileServer", "srv1");
		assertEquals("servertype=ShareWiizFileServer&serverinfo=srv1&uniquefolderid=f-42", id);
		HashMap<String, String> map = SWTools.ParseStorageUniqueFolderID(id);
		assertEquals("ShareWiizFileServer", map.get("servertype"));
		assertEquals("srv1", map.get("serverinfo"));
		assertEquals("f-42", map.get("uniquefolderid"));
	}

	@Test
	public void DefaultsToDropboxAndReadsABareFolderId()
	{
		// A null server type becomes dropbox, and server info of a single space becomes none.
		assertEquals("servertype=dropbox&serverinfo=none&uniquefolderid=f-1", SWTools.BuildStorageUniqueFolderID("f-1", null, " "));
		HashMap<String, String> map = SWTools.ParseStorageUniqueFolderID("f-1");
		assertEquals(1, map.size());
		assertEquals("f-1", map.get("uniquefolderid"));
	}

	private static IStorageConnector Connector()
	{
		// A dynamic proxy whose every method returns null. Only its identity matters, and
		// assertSame checks it below.
		return (IStorageConnector) Proxy.newProxyInstance(IStorageConnector.class.getClassLoader(),
				new Class[] { IStorageConnector.class }, (proxy, method, args) -> null);
	}

	@Test
	public void PicksTheConnectorNamedInTheId()
	{
		HashMap<RepositoryTypes, IStorageConnector> connectors = new HashMap<RepositoryTypes, IStorageConnector>();
		IStorageConnector files = Connector(), dropbox = Connector();
		connectors.put(RepositoryTypes.ShareWiizFileServer, files);
		connectors.put(RepositoryTypes.Dropbox, dropbox);
		assertSame(files, SWTools.FindStorageConnector(connectors, SWTools.BuildStorageUniqueFolderID("f", "ShareWiizFileServer", null)));
		// A bare id, with no servertype field, resolves to the Dropbox connector.
		assertSame(dropbox, SWTools.FindStorageConnector(connectors, "f"));
	}
}
