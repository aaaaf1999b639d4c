package com.solsatra.android2d.iap.billings.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the HTTP billing server: an in-process HTTP server on 127.0.0.1:18083 (the app
 * finds it through the setting http_2d.HttpUrl in assets/billing.properties). POST /billing
 * takes a purchase form and answers 402 (unpaid); only a test's own call to setPaid pays for
 * the next purchase of a product, answered 200.
 */
public class BillingServer
{
	public static final int PORT = 18083;

	static HttpServer server;
	/** The productId of each purchase received, in order. */
	public static final List<String> received = new ArrayList<String>();
	private static final Set<String> paid = new HashSet<String>();

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/billing", BillingServer::purchase);
		server.start();
	}

	/** For tests only: the user pays for the next purchase of the product. */
	public static synchronized void setPaid(String productId)
	{
		paid.add(productId);
	}

	static void purchase(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		String form = new String(in.readAllBytes(), "UTF-8");
		in.close();
		String productId = "";
		for (String pair : form.split("&"))
			if (pair.startsWith("productId="))
				productId = URLDecoder.decode(pair.substring(10), "UTF-8");
		boolean ok;
		synchronized (BillingServer.class)
		{
			received.add(productId);
			ok = paid.remove(productId);
		}
		byte[] body = (ok ? "paid" : "unpaid").getBytes("UTF-8");
		exchange.sendResponseHeaders(ok ? 200 : 402, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
