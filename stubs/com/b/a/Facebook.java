package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/*
 * Stand-in for the social network's SDK session and, in the same process, its service: accounts,
 * the sessions it issues, profiles ("me") and wall posts ("me/feed"). At the address of the setting
 * social_graph_url (this machine, from start) it serves the pictures of its users and apps, a plain
 * placeholder each; its sign-in page is not served: signIn gives the address the page sends the
 * browser to once the user has typed a name and password.
 */
public class Facebook
{
	public static final String REDIRECT_URI = "fbconnect://success";
	static final long SESSION_MS = 3600000L;

	/** uid -> { name, password } */
	static final Map<String, String[]> users = new HashMap<String, String[]>();
	/** access token -> { uid, expiry ms } */
	static final Map<String, String[]> sessions = new HashMap<String, String[]>();
	/** uid -> the posts on that user's wall, newest last */
	public static final Map<String, List<Bundle>> walls = new HashMap<String, List<Bundle>>();
	/** The ids of the apps the SDK was made for. */
	static final Set<String> apps = new HashSet<String>();
	static HttpServer server;
	static String address;

	final String appId;
	String accessToken;
	long accessExpires;

	public Facebook(String appId)
	{
		this.appId = appId;
		apps.add(appId);
	}

	/** Serves <address><id>/picture for its users (a blue disc) and apps (a green square). */
	public static synchronized void start(String address) throws IOException
	{
		if (server != null)
			return;
		Facebook.address = address;
		URI uri = URI.create(address);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			byte[] png = path.length == 3 && path[2].equals("picture") ? picture(path[1]) : null;
			exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
			if (png != null)
				exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
	}

	/** The picture of a user or app as PNG, or null for an id the network does not know. */
	static synchronized byte[] picture(String id) throws IOException
	{
		boolean user = users.containsKey(id);
		if (!user && !apps.contains(id))
			return null;
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(user ? Color.BLUE : Color.GREEN);
		if (user)
			g.fillOval(0, 0, 50, 50);
		else
			g.fillRect(0, 0, 50, 50);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Opens an account on the network; answers its uid. */
	public static synchronized String addUser(String name, String password)
	{
		String uid = String.valueOf(100000 + users.size());
		users.put(uid, new String[] { name, password });
		return uid;
	}

	/** The sign-in page's answer: a new session for a known name and password, else a refusal. */
	public static synchronized String signIn(String name, String password)
	{
		for (Map.Entry<String, String[]> user : users.entrySet())
			if (user.getValue()[0].equals(name) && user.getValue()[1].equals(password))
			{
				String token = UUID.randomUUID().toString();
				sessions.put(token, new String[] { user.getKey(), String.valueOf(System.currentTimeMillis() + SESSION_MS) });
				return REDIRECT_URI + "?access_token=" + token + "&expires_in=" + SESSION_MS / 1000;
			}
		return REDIRECT_URI + "?error=access_denied";
	}

	/** The uid of a live session, or null. */
	public static synchronized String uidOf(String token)
	{
		String[] session = token == null ? null : sessions.get(token);
		return session == null || Long.parseLong(session[1]) < System.currentTimeMillis() ? null : session[0];
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public void setAccessExpires(long expires)
	{
		accessExpires = expires;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public boolean isSessionValid()
	{
		return uidOf(accessToken) != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	/** The signed-in user's uid, or "" without a live session. */
	public String getUsername()
	{
		String uid = uidOf(accessToken);
		return uid == null ? "" : uid;
	}

	/** The live session's access token, or "". */
	public String getPassword()
	{
		return uidOf(accessToken) == null ? "" : accessToken;
	}

	/** Opens the network's sign-in page in the activity's login view; a session it issues is kept before the listener hears of it. */
	public void authorize(Activity activity, String[] permissions, int requestCode, final FacebookListener listener)
	{
		((FacebookActivity) activity).startLogin(activity.getString(com.solsatra.android.ANMP.GloftAQHM.R.string.social_graph_url) + "dialog/oauth?client_id=" + appId + "&redirect_uri=" + REDIRECT_URI + "&scope=" + TextUtils.join(",", permissions), new FacebookListener()
		{
			public void onComplete(Bundle values)
			{
				setAccessToken(values.getString("access_token"));
				setAccessExpires(System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in")));
				listener.onComplete(values);
			}

			public void onFacebookError(FacebookException e)
			{
				listener.onFacebookError(e);
			}

			public void onError(FacebookError e)
			{
				listener.onError(e);
			}

			public void onCancel()
			{
				listener.onCancel();
			}
		});
	}

	/** Sign-in runs in the login view here, never in another app, so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public synchronized boolean extendAccessToken(Context context, Object listener)
	{
		String[] session = sessions.get(accessToken);
		if (uidOf(accessToken) == null)
			return false;
		accessExpires = System.currentTimeMillis() + SESSION_MS;
		session[1] = String.valueOf(accessExpires);
		return true;
	}

	public synchronized String logout(Context context)
	{
		sessions.remove(accessToken);
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** A call to the network: "me" answers the profile, a POST to "me/feed" puts the message on the wall. */
	public String request(String path, Bundle params, String method)
	{
		try
		{
			String uid = uidOf(accessToken);
			if (uid == null)
				return error("The session is not valid");
			JSONObject answer = new JSONObject();
			if (path.equals("me"))
			{
				answer.put("id", uid).put("name", users.get(uid)[0]).put("picture", address + uid + "/picture");
			}
			else if (path.equals("me/feed") && "POST".equals(method))
			{
				String message = params.getString("message");
				if (message == null || message.length() == 0)
					return error("A post needs a message");
				synchronized (walls)
				{
					if (!walls.containsKey(uid))
						walls.put(uid, new ArrayList<Bundle>());
					walls.get(uid).add(new Bundle(params));
					answer.put("id", uid + "_" + walls.get(uid).size());
				}
			}
			else
				return error("Unknown request " + method + " " + path);
			return answer.toString();
		}
		catch (JSONException e)
		{
			return error(e.getMessage());
		}
	}

	static String error(String message)
	{
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + "}}";
	}
}
