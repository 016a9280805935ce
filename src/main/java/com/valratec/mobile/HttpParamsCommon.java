package com.valratec.mobile;

import com.valratec.mobile.net.status.Lhwl_BaseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one platform request: the action and the app's base info, then the request's own.
 */
public class HttpParamsCommon {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void createCommonParams(String action) {
		params.clear();
		params.put("action", action);
		params.put("appid", Lhwl_BaseInfo.gAppId);
		params.put("agent_id", Lhwl_BaseInfo.agent_id);
		params.put("site_id", Lhwl_BaseInfo.site_id);
		params.put("sdk_version", Lhwl_BaseInfo.gsdkVersion);
	}

	public void addParam(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
