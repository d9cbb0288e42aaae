package SyteRa;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

/** Address-book entries are the same entry when their addresses are. */
public class EmailAddressItemTest
{
	@Test
	public void SameAddressIsFoundInAHashSet()
	{
		HashSet<EmailAddressItem> set = new HashSet<EmailAddressItem>();
		set.add(new EmailAddressItem("Cara", "cara@example.org"));
		assertTrue(set.contains(new EmailAddressItem("Cara Lee", "cara@example.org")));
	}
}
