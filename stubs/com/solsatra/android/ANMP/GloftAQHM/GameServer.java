package com.solsatra.android.ANMP.GloftAQHM;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's server: an in-process HTTP server on 127.0.0.1:18080 (the app finds it
 * through the string setting game_server_url). One handler per path; each gets the request's
 * parameters (query and form body) and answers from the server's own state. The account paths
 * answer "<state> <error> [user]" for the game's long table. The shop paths answer from its
 * catalogue and what each user bought: /shop/items (JSON), /shop/products (XML), /shop/buy (JSON).
 * For tests, the system property gameserver.cut (bytes) breaks each reply off after that many bytes.
 */
public class GameServer
{
	public interface Handler
	{
		String answer(Map<String, String> params);
	}

	public static final int PORT = 18080;

	static HttpServer server;
	/** user name -> { password, e-mail }; social accounts are kept under "<provider>:<uid>". */
	static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** user name -> the pairs the game stored for that account. */
	static final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();

	/** The shop's catalogue: item id -> { type, name, price, currency, description }. */
	static final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
	/** user name -> item id -> how many the user bought. */
	static final Map<String, Map<String, Integer>> owned = new HashMap<String, Map<String, Integer>>();

	static
	{
		catalogue.put("coins_1", new String[] { "currency", "100 coins", "0.99", "USD", "A purse of 100 coins" });
		catalogue.put("medkit", new String[] { "item", "Medkit", "1.99", "USD", "Heals all wounds" });
		catalogue.put("rifle", new String[] { "weapon", "Rifle & scope", "4.99", "USD", "Hits from afar" });
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		handle("/account/login", GameServer::login);
		handle("/account/create", GameServer::create);
		handle("/account/set", GameServer::set);
		handle("/shop/items", GameServer::items);
		handle("/shop/products", GameServer::products);
		handle("/shop/buy", GameServer::buy);
		server.start();
	}

	public static void handle(String path, final Handler handler)
	{
		server.createContext(path, exchange -> {
			byte[] body = handler.answer(params(exchange)).getBytes("UTF-8");
			body = java.util.Arrays.copyOf(body, Math.min(body.length, Integer.getInteger("gameserver.cut", body.length)));
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
	}

	/**
	 * Empty provider: signed out. Unknown name: the create-account form (404). Wrong password: 401.
	 * A social login's password is a token, taken only from a live session the social network (its
	 * stand-in) issued to that uid.
	 */
	static synchronized String login(Map<String, String> p)
	{
		String user = p.get("user"), pass = p.get("pass"), provider = p.get("provider");
		if (provider.length() == 0)
			return "0 0";
		if (user.length() == 0 || pass.length() == 0)
			return "1 401";
		if (!provider.equals("gllive"))
		{
			if (!user.equals(com.b.a.Facebook.uidOf(pass)))
				return "1 401";
			accounts.put(provider + ":" + user, new String[] { pass, "" });
			return "0 0 " + user;
		}
		String[] account = accounts.get(user);
		if (account == null)
			return "2 404";
		return account[0].equals(pass) ? "0 0 " + user : "1 401";
	}

	/** Empty name or password: 401; a taken name: 409. */
	static synchronized String create(Map<String, String> p)
	{
		String user = p.get("user"), pass = p.get("pass");
		if (user.length() == 0 || pass.length() == 0)
			return "2 401";
		if (accounts.containsKey(user))
			return "2 409";
		accounts.put(user, new String[] { pass, p.get("email") });
		return "0 0 " + user;
	}

	static synchronized String set(Map<String, String> p)
	{
		String user = p.get("user");
		if (!accounts.containsKey(user))
			return "1 401";
		if (!values.containsKey(user))
			values.put(user, new HashMap<String, String>());
		values.get(user).put(p.get("key"), p.get("value"));
		return "0 0 " + user;
	}

	/** Body {"user"}: each catalogue item with the count the user bought. */
	static synchronized String items(Map<String, String> p)
	{
		Map<String, Integer> bought = owned.get(new JsonObject(p.get("body")).getString("user"));
		StringBuilder json = new StringBuilder("{\"items\":[");
		for (Map.Entry<String, String[]> item : catalogue.entrySet())
		{
			Integer count = bought == null ? null : bought.get(item.getKey());
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"type\":\"").append(item.getValue()[0]).append("\",\"count\":")
				.append(count == null ? 0 : count).append(",\"name\":\"").append(item.getValue()[1]).append("\",\"id\":\"").append(item.getKey()).append("\"}");
		}
		return json.append("]}").toString();
	}

	/** The catalogue as product records. */
	static synchronized String products(Map<String, String> p)
	{
		StringBuilder xml = new StringBuilder("<products>");
		for (Map.Entry<String, String[]> item : catalogue.entrySet())
			xml.append("<product id=\"").append(item.getKey()).append("\" type=\"").append(item.getValue()[0]).append("\" title=\"")
				.append(item.getValue()[1].replace("&", "&amp;")).append("\" price=\"").append(item.getValue()[2]).append("\" currency=\"").append(item.getValue()[3])
				.append("\" description=\"").append(item.getValue()[4]).append("\"/>");
		return xml.append("</products>").toString();
	}

	/** Body {"user", "item"}: records one more of the item for the user; answers its id and the user's count. */
	static synchronized String buy(Map<String, String> p)
	{
		JsonObject body = new JsonObject(p.get("body"));
		String user = body.getString("user"), item = body.getString("item");
		if (!catalogue.containsKey(item))
			return "{\"error\":\"no such item\"}";
		if (!owned.containsKey(user))
			owned.put(user, new HashMap<String, Integer>());
		Integer count = owned.get(user).get(item);
		owned.get(user).put(item, count == null ? 1 : count + 1);
		return "{\"id\":\"" + item + "\",\"count\":" + owned.get(user).get(item) + "}";
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		String form = new String(in.readAllBytes(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		params.put("body", form);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}
}
