package SyteRa;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

/** File sizes read the same whatever the phone's language. */
public class HelperToolsTest
{
	@Test
	public void SizesReadWhereTheDecimalSeparatorIsAComma()
	{
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals("1.5 KB", HelperTools.GetReadableFileSize(1536));
		}
		finally
		{
			Locale.setDefault(before);
		}
	}
}
