package com.b.a;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the social network SDK's log and answer parser: an answer that carries an error
 * throws FacebookException.
 */
public class Logger
{
	public static void log(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static JSONObject parseJson(String response) throws JSONException
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookException(json.getJSONObject("error").getString("message"));
		return json;
	}
}
