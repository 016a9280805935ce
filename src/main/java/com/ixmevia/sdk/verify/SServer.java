package com.ixmevia.sdk.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server's answer to a server login. toString() is the payload Unity's OnLoginSuc gets.
 */
public class SServer {
	private String port;
	private String createRole;

	public SServer() {
		// Empty strings rather than null, so toString() always writes both keys.
		this("", "");
	}

	public SServer(String port, String createRole) {
		this.port = port;
		this.createRole = createRole;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("port", port);
			json.put("createRole", createRole);
		} catch (JSONException e) {
			// On failure, the keys put so far are still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
