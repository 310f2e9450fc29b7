package com.solnerix.reai.communication;

import java.util.Map;

/**
 * One request: the full URL (GET query included), the action code that names the reply, and the
 * POST form fields.
 */
public class RestMsg {
	private final String url;
	private final int action;
	private final Map<String, String> params;

	public RestMsg(String url, int action, Map<String, String> params) {
		this.url = url;
		this.action = action;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public int getAction() {
		return action;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
