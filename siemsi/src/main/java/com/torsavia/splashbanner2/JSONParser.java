package com.torsavia.splashbanner2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the JSON object at a URL for SplashBanner.
 */
public class JSONParser {

	/** Null when the URL can't be fetched or does not answer a JSON object. */
	public JSONObject getJSONOBJFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any code other than 200, such as 204 or 404, returns null without the body being
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
			// A body that is a JSON array or plain text throws JSONException, which the catch
			// below turns into null.
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSONParser", "No JSON object at " + url + ": " + e);
			return null;
		}
	}
}
