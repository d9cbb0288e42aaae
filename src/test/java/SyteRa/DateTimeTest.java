/*
 * Exercises DateTime's text parsing: the month/day/year 12-hour form under a non-English default
 * locale, ISO text with a seven-digit fraction and an offset, round-trips of its own toString
 * output, falling back to the current time on unreadable text, and the
 * day.hours:minutes:seconds.fraction span form in both directions.
 */
package SyteRa;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** DateTime.fromString reads both forms the server sends; span text (a Location's share time) keeps its value. */
public class DateTimeTest
{
	@Test
	public void ParsesTheSlashFormInAnyLocale()
	{
		// The default locale is swapped for the test and restored in finally, so later tests run
		// unaffected.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try
		{
			Calendar expected = Calendar.getInstance();
			// clear zeroes every field, including milliseconds, so the expected instant has no
			// fractional second.
			expected.clear();
			expected.set(2026, Calendar.DECEMBER, 16, 15, 5, 7);
			assertEquals(expected.getTime(), DateTime.fromString("12/16/2026 3:05:07 PM").getDateObject());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void ParsesIsoWithSevenDigitFractionAndOffset()
	{
		// 15:05:07.123 at +05:30 is 09:35:07.123 UTC; at -08:00 it is 23:05:07.123 UTC
		assertEquals(1797413707123L, DateTime.fromString("2026-12-16T15:05:07.1234567+05:30").getDateObject().getTime());
		// Only three fraction digits survive, so .1234567 becomes 123 ms in both expected values.
		assertEquals(1797462307123L, DateTime.fromString("2026-12-16T15:05:07.1234567-08:00").getDateObject().getTime());
	}

	@Test
	public void ReadsItsOwnTextAndIsoWithoutAFraction()
	{
		java.util.Date d = new java.util.Date(1797413707123L);
		assertEquals(d, DateTime.fromString(new DateTime(d).toString()).getDateObject());
		// Without a fraction, the milliseconds come out as 000.
		assertEquals(1797413707000L, DateTime.fromString("2026-12-16T15:05:07+05:30").getDateObject().getTime());
	}

	@Test
	public void UnreadableTextGivesNow()
	{
		long now = System.currentTimeMillis();
		// The fallback must land within five seconds of the time read just before.
		assertTrue(Math.abs(DateTime.fromString("not a date").getDateObject().getTime() - now) < 5000);
	}

	@Test
	public void SpanTextKeepsItsMilliseconds()
	{
		// 1 day, 2 h, 3 min, 4.5 s is 86400000 + 7200000 + 180000 + 4000 + 500 = 93784500 ms. The
		// text form writes milliseconds with three digits.
		assertEquals(93784500L, DateTime.fromTimeSpanString("1.02:03:04.5").getDateObject().getTime());
		assertEquals("1.02:03:04.500", new DateTime(new java.util.Date(93784500L)).toTimeSpanString());
		assertEquals(0L, DateTime.fromTimeSpanString("0.00:00:00.0000").getDateObject().getTime());
	}
}
