package SyteRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title of a web page.
 */
public class TitleExtractor
{
	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([-\\w]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Fetches the page and returns its title with white space collapsed, or null when the page
	 * has no title. Network errors are thrown.
	 */
	public static String getPageTitle(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try
		{
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// the title is in the head; 64 KB is plenty
			while (page.size() < 65536 && (n = in.read(buffer)) != -1)
			{
				page.write(buffer, 0, n);
			}
			String charset = "UTF-8";
			Matcher cm = CHARSET.matcher(conn.getContentType() == null ? "" : conn.getContentType());
			if (cm.find() && Charset.isSupported(cm.group(1)))
			{
				charset = cm.group(1);
			}
			Matcher m = TITLE.matcher(page.toString(charset));
			if (!m.find())
			{
				return null;
			}
			return m.group(1).replaceAll("\\s+", " ").trim().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'");
		}
		finally
		{
			conn.disconnect();
		}
	}
}
