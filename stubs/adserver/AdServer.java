package adserver;

import com.solsatra.android.ANMP.GloftAQHM.crypto.StringCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-house ad server, which cannot be had: an HTTP server on 127.0.0.1:18081 (the
 * ads_* string resources point at it). It reads the encrypted query ("?data=...&enc=1") of each
 * request and answers /ads with the ad types it offers ("|"-separated), /banner with the banner
 * page, /interstitial with the interstitial page, and /freecash with the free cash it holds for
 * the device.
 */
public class AdServer implements HttpHandler
{
	public static final int PORT = 18081;
	/** The ad types offered, best first. */
	public static volatile String adTypes = "SOLSATRA|TAPJOY";
	/** The free cash offered to each device. */
	public static final Map<String, Integer> freeCash = new HashMap<String, Integer>();
	/** False: the server takes requests but gives no answer. */
	public static volatile boolean answering = true;

	private static HttpServer server;

	/** Starts the server once per process. */
	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new AdServer());
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String data = query.get("data");
		if (data != null)
		{
			String plain = StringCipher.decrypt(data);
			query = plain == null ? null : parse(plain);
		}
		String path = exchange.getRequestURI().getPath();
		String reply = null;
		if (!answering || query == null)
			reply = null;
		else if (path.equals("/ads"))
			reply = adTypes;
		else if (path.equals("/banner"))
			reply = "<html><body style=\"background:#1565c0;color:#ffffff\"><a href=\"market://details?id=com.example.newgame\">"
				+ "New from the makers of " + query.get("game") + ": play it now!</a></body></html>";
		else if (path.equals("/interstitial"))
			reply = "<html><body style=\"background:#2e7d32;color:#ffffff\"><h1>Try our new game</h1>"
				+ "<a href=\"play:com.example.newgame\">Play</a> <a href=\"link:http://127.0.0.1:" + PORT + "/banner\">More</a>"
				+ " <a href=\"exit:\">Close</a></body></html>";
		else if (path.equals("/freecash"))
			synchronized (freeCash)
			{
				Integer cash = freeCash.get(query.get("udid"));
				reply = String.valueOf(cash == null ? 0 : cash);
			}
		if (reply == null)
		{
			exchange.sendResponseHeaders(answering ? 404 : 503, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", path.equals("/banner") || path.equals("/interstitial") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The query's parameters; null for a query that could not be read. */
	private static Map<String, String> parse(String query)
	{
		Map<String, String> values = new HashMap<String, String>();
		try
		{
			for (String pair : (query == null ? "" : query).split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return values;
	}
}
