package SyteRa;

import com.belladati.httpclientandroidlib.HttpHost;
import com.belladati.httpclientandroidlib.HttpResponse;
import com.belladati.httpclientandroidlib.auth.AuthScope;
import com.belladati.httpclientandroidlib.auth.UsernamePasswordCredentials;
import com.belladati.httpclientandroidlib.client.CredentialsProvider;
import com.belladati.httpclientandroidlib.client.HttpClient;
import com.belladati.httpclientandroidlib.client.config.RequestConfig;
import com.belladati.httpclientandroidlib.client.config.RequestConfig.Builder;
import com.belladati.httpclientandroidlib.client.methods.HttpPost;
import com.belladati.httpclientandroidlib.entity.ByteArrayEntity;
import com.belladati.httpclientandroidlib.impl.client.BasicCredentialsProvider;
import com.belladati.httpclientandroidlib.impl.client.HttpClientBuilder;
import com.belladati.httpclientandroidlib.impl.client.HttpClients;
import com.belladati.httpclientandroidlib.protocol.BasicHttpContext;
import com.belladati.httpclientandroidlib.protocol.HttpContext;
import com.belladati.httpclientandroidlib.util.EntityUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * Provides an client for sending json data over a network
 */
public class BasicClient 
{
	/**
	 * The address of the server to connect to
	 */
	public String ServerAddress;
	
	/**
	 * The timeout time out for the device 
	 */
	public int Timeout = 10000;
	
	/**
	 * if the client wants to use a secure connection (currently unimplemented)
	 */
	public boolean UseSSL = false;
	
	/**
	 * Holds the connection credentials to authenticate with the server
	 */
	public NetworkCredential Credentials;
	
	/**
	 * Constructor that takes the url of the server to connect to
	 * @param hostname The url of the server to connect to
	 */
	public BasicClient(String hostname)
	{
		ServerAddress = AtServer(hostname);
	}
	
	/**
	 * Constructor that takes the url of the server to connect to
	 * and allows you to set the connection timeout
	 * @param hostname The url of the server to connect to
	 * @param timeout The connection timeout
	 */
	public BasicClient(String hostname, int timeout)
	{
		ServerAddress = AtServer(hostname);
		Timeout = timeout;
	}

	/**
	 * When the system property sharewiiz.server holds a base address (http://127.0.0.1:8080),
	 * every address keeps its path and takes that scheme, host and port
	 */
	private static String AtServer(String address)
	{
		String base = System.getProperty("sharewiiz.server");
		return base == null ? address : base + address.replaceFirst("^[a-zA-Z]+://[^/]*", "");
	}
	
	SSLContext sslContext = null;
	private void InstallSSLManager() throws KeyManagementException, NoSuchAlgorithmException
	{
		 sslContext = SSLContext.getInstance("SSL");
		 sslContext.init(null, null, new SecureRandom());
	}	
	
	/**
	 * Client class to send information needed to perform a request on the server
	 */
	public class GenericJson
	{
		/**
		 * The type of request to perform on the server
		 */
		public String RequestType = "";
		
		/**
		 * Json string data the server will need to perform the request
		 */
		public String JsonData = "";
	}
	
	/**
	 * Sends a string to the server and waits for a response
	 * @param type The type of request to be sent to the server
	 * @param JsonData The string data to be sent to the server with the authentication information
	 * @return Returns the servers response
	 * @throws IOException Thrown in the case it cannot connect or needs authentication or an error occurs during the transmission
	 */
	public String SendToServer(final String type, final String JsonData) throws IOException
	{
			GenericJson sendData = new GenericJson();
			sendData.RequestType = type;
			sendData.JsonData = JsonData;	
			byte[] dataToSend = new Gson().toJson(sendData).getBytes();
			final String username = Credentials.Username;
			final String password = Credentials.Password;
		
		    URL url = new URL(ServerAddress);
		
		    HttpHost target = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
		    CredentialsProvider credsProvider = new BasicCredentialsProvider();
		    credsProvider.setCredentials(new AuthScope(target.getHostName(), target.getPort()), new UsernamePasswordCredentials(username, password));
		    
		    Builder re = RequestConfig.custom();
		    re.setConnectTimeout(Timeout);
		    re.setConnectionRequestTimeout(Timeout);
		    HttpClientBuilder hcbuilder = HttpClients.custom();
		    hcbuilder.setDefaultRequestConfig(re.build());
		    hcbuilder.setDefaultCredentialsProvider(credsProvider);
		    HttpClient client = hcbuilder.build();

		    HttpContext authContext = new BasicHttpContext();
		    authContext.setAttribute("http.auth.credentials-provider", credsProvider);
		    
		    HttpPost httppost = new HttpPost(ServerAddress);
		    httppost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:20.0) Gecko/20100101 Firefox/20.0");
		    httppost.addHeader("Accept-Language", "en-US,en;q=0.5");
		    httppost.addHeader("Accept", "application/json, text/javascript, */*");
		    httppost.addHeader("Content-Type", "text/plain");
		    httppost.setEntity(new ByteArrayEntity(dataToSend));
		
		    HttpResponse response = client.execute(target, httppost, authContext);
		    String outstr = EntityUtils.toString(response.getEntity());
		    byte[] data = outstr.getBytes("UTF8");
		    return new String(data, "UTF-8");
	}
	
	/**
	 * Sends data to a server and waits for a response from the server
	 * @param toSend Input stream with the contents to be sent to the server
	 * @return Returns the servers response
	 * @throws IOException Thrown in the case it cannot connect or needs authentication or an error occurs during the transmission
	 */
	public String SendToServer(InputStream toSend) throws IOException
	{
	    URL url = new URL(ServerAddress);
	    HttpHost target = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());

	    Builder re = RequestConfig.custom();
	    re.setConnectTimeout(Timeout);
	    re.setConnectionRequestTimeout(Timeout);
	    
	    HttpClientBuilder hcbuilder = HttpClients.custom();
	    hcbuilder.setDefaultRequestConfig(re.build());
	    
	    HttpContext authContext = new BasicHttpContext();
	    if (Credentials != null)
	    {
			String username = Credentials.Username;
			String password = Credentials.Password;
			
		    CredentialsProvider credsProvider = new BasicCredentialsProvider();
		    credsProvider.setCredentials(new AuthScope(target.getHostName(), target.getPort()), new UsernamePasswordCredentials(username, password));
		    
		    hcbuilder.setDefaultCredentialsProvider(credsProvider);
		    authContext.setAttribute("http.auth.credentials-provider", credsProvider);
	    }
	    
	    HttpClient client = hcbuilder.build();

	    HttpPost httppost = new HttpPost(ServerAddress);
	    httppost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:20.0) Gecko/20100101 Firefox/20.0");
	    httppost.addHeader("Accept-Language", "en-US,en;q=0.5");
	    httppost.addHeader("Accept", "application/json, text/javascript, */*");
	    httppost.addHeader("Content-Type", "text/plain");
	    httppost.setEntity(new ByteArrayEntity(SWTools.ReadToEnd(toSend)));
	
	    HttpResponse response = client.execute(target, httppost, authContext);
	    String outstr = EntityUtils.toString(response.getEntity());
	    byte[] data = outstr.getBytes("UTF8");
	    return new String(data, "UTF-8");
	}
	
	/**
	 * Sends data to a server and waits for a response from the server as a stream
	 * @param toSend Input stream with the contents to be sent to the server
	 * @return Returns the servers response as a stream
	 * @throws IOException Thrown in the case it cannot connect or needs authentication or an error occurs during the transmission
	 */
	public InputStream SendToServerStream(InputStream toSend) throws IOException
	{
	    URL url = new URL(ServerAddress);
	    HttpHost target = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());

	    Builder re = RequestConfig.custom();
	    re.setConnectTimeout(Timeout);
	    re.setConnectionRequestTimeout(Timeout);
	    
		

	    HttpClientBuilder hcbuilder = HttpClients.custom();
	    hcbuilder.setDefaultRequestConfig(re.build());
	    HttpContext authContext = new BasicHttpContext();
	    if (Credentials != null)
	    {
			String username = Credentials.Username;
			String password = Credentials.Password;
			
		    CredentialsProvider credsProvider = new BasicCredentialsProvider();
		    credsProvider.setCredentials(new AuthScope(target.getHostName(), target.getPort()), new UsernamePasswordCredentials(username, password));

		    hcbuilder.setDefaultCredentialsProvider(credsProvider);
		    authContext.setAttribute("http.auth.credentials-provider", credsProvider);
	    }
	    
	    HttpClient client = hcbuilder.build();

	    HttpPost httppost = new HttpPost(ServerAddress);
	    httppost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:20.0) Gecko/20100101 Firefox/20.0");
	    httppost.addHeader("Accept-Language", "en-US,en;q=0.5");
	    httppost.addHeader("Accept", "application/json, text/javascript, */*");
	    httppost.addHeader("Content-Type", "text/plain");
	    httppost.setEntity(new ByteArrayEntity(SWTools.ReadToEnd(toSend)));
	
	    HttpResponse response = client.execute(target, httppost, authContext);

	    byte[] data = EntityUtils.toByteArray(response.getEntity());
	    return new ByteArrayInputStream(data);
	}
}
