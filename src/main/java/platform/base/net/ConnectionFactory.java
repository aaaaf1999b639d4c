/*
 * Wraps a new HttpURLConnection for the URL in an HttpLink; a URL whose scheme is not HTTP fails
 * the cast.
 */
package platform.base.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections.
 */
public class ConnectionFactory
{
	public static HttpLink open(String url) throws IOException
	{
		return new HttpLink((HttpURLConnection) new URL(url).openConnection());
	}
}
