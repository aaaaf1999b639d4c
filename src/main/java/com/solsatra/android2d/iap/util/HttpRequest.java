/*
 * Sends one purchase to the billing server as a URL-encoded form POST over a blocking
 * HttpURLConnection, then records the outcome. The constructor stores its DataConnection in a
 * static field, so the newest request's connection is the one getDataConnection returns and the
 * one every send reads the id and secret from. send writes the static errorCode before the
 * per-instance finished flag, so another thread can poll isFinished and then read getErrorCode.
 */
package com.solsatra.android2d.iap.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One purchase request to the HTTP billing server, made over the given data connection.
 */
public class HttpRequest
{
	/** The billing server's address, set from the billing profile. */
	public static String serverUrl;

	private static DataConnection connection;
	/**
	 * Static, so it is shared by all requests: each send overwrites the code of the one before.
	 */
	private static volatile int errorCode;
	private volatile boolean finished;

	public HttpRequest(DataConnection dataConnection)
	{
		connection = dataConnection;
	}

	public static DataConnection getDataConnection()
	{
		return connection;
	}

	/** 0 when the server took the payment; the server's HTTP status when it refused; -2 when it could not be reached. */
	public static int getErrorCode()
	{
		return errorCode;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/** Posts the purchase as a form and keeps the server's answer. */
	public void send(String productId, String userId, String receiptId, String purchaseToken, String currency, String price, String description)
	{
		// Names and values pair up by index. A null value is sent as an empty field; for example,
		// a null description gives "description=".
		String[] names = { "appId", "appSecret", "productId", "userId", "receiptId", "purchaseToken", "currency", "price", "description" };
		String[] values = { connection.appId, connection.appSecret, productId, userId, receiptId, purchaseToken, currency, price, description };
		try
		{
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.length; i++)
				form.append(i == 0 ? "" : "&").append(names[i]).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			HttpURLConnection http = (HttpURLConnection) new URL(serverUrl).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = http.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = http.getResponseCode();
			// Only 200 counts as success. Every other status, other 2xx codes included, is kept as
			// it is; for example, 402 is stored as 402.
			errorCode = status == HttpURLConnection.HTTP_OK ? 0 : status;
			http.disconnect();
		}
		catch (IOException e)
		{
			Logger.log("IAP-HTTPBilling", "Billing server not reached: " + e);
			// Any IOException, from a malformed URL to a failed read of the status, ends here with
			// -2.
			errorCode = -2;
		}
		// Runs after errorCode is written on both the success and the IOException path, so a
		// thread that sees finished also sees this call's code.
		finished = true;
	}
}
