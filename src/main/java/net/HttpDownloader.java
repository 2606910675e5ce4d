/*
 * Opens a connection with the given timeout for both connecting and reading, sends an optional
 * User-Agent and, on a 200 response, copies the body into the given file in 8 KB chunks; download
 * returns false for any other status or any exception.
 */
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// downloads a URL into a file with an HTTP GET
public class HttpDownloader
{
	// variables
	public final String url;
	public final int timeout;  // ms
	public String userAgent;
	public int statusCode;  // HTTP status, or -1 when the request failed

	// constructor
	public HttpDownloader(String url, int timeout)
	{
		this.url = url;
		this.timeout = timeout;
	}

	// functions
	public final boolean download(File file)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (userAgent != null)
				connection.setRequestProperty("User-Agent", userAgent);
			// Sends the request; a non-200 status such as 404 stays in statusCode and returns
			// false before the file is opened.
			statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK)
				return false;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			}
			return true;
		}
		catch (Exception e) {
			statusCode = -1;
			return false;
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
