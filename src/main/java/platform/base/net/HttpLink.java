/*
 * A thin wrapper that exposes an HttpURLConnection through stream-style calls. The calls must
 * follow HttpURLConnection's order: method and headers first, then openOutputStream for a body,
 * then getResponseCode or openInputStream, and close last.
 */
package platform.base.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP request and its reply, over HttpURLConnection.
 */
public class HttpLink
{
	private final HttpURLConnection connection;

	HttpLink(HttpURLConnection connection)
	{
		this.connection = connection;
	}

	public void setRequestMethod(String method) throws IOException
	{
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value)
	{
		connection.setRequestProperty(key, value);
	}

	/** Opens the request body; call before getResponseCode. */
	public OutputStream openOutputStream() throws IOException
	{
		// doOutput must be set before getOutputStream; without it the connection refuses to write
		// a body.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public int getResponseCode() throws IOException
	{
		return connection.getResponseCode();
	}

	public InputStream openInputStream() throws IOException
	{
		return connection.getInputStream();
	}

	public void close()
	{
		connection.disconnect();
	}
}
