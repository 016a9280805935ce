/*
 * Builds the form body of one platform request in a LinkedHashMap. The shared fields come first in
 * a fixed order, and the request's own fields follow in the order they were added.
 * createCommonParams must run first, because it clears the map.
 */
package com.valratec.mobile;

import com.elvorix.download.HttpHelper;
import com.valratec.mobile.net.status.Lhwl_BaseInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form parameters of one platform request: the action and the app's base info, then the request's own.
 */
public class HttpParamsCommon {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Clears earlier fields, so calling it after addParam discards them. The base info values are
	 * read from static state at the moment of the call.
	 */
	public void createCommonParams(String action) {
		params.clear();
		params.put("action", action);
		params.put("appid", Lhwl_BaseInfo.gAppId);
		params.put("agent_id", Lhwl_BaseInfo.agent_id);
		params.put("site_id", Lhwl_BaseInfo.site_id);
		params.put("sdk_version", Lhwl_BaseInfo.gsdkVersion);
	}

	/**
	 * A repeated key overwrites its value but keeps its first position in the order.
	 */
	public void addParam(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	/**
	 * Only code in this package can send the form. The encoding exception is rethrown unchecked.
	 */
	String encode() {
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(e.getKey());
			pairs.add(e.getValue() == null ? "" : e.getValue());
		}
		try {
			return HttpHelper.buildQuery(pairs.toArray(new String[0]));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
