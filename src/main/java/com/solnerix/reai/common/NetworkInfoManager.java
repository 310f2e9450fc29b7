package com.solnerix.reai.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

import com.solnerix.reai.engine.AppEngine;

/**
 * The device's active network as HttpClientExecutor sees it: whether requests go through an HTTP
 * proxy, and which one. Read fresh on every call through AppEngine's context.
 */
public class NetworkInfoManager {

	/** No active network, or no context yet. */
	public static final int TYPE_NONE = 0;
	/** Active network with an HTTP proxy; one of the types HttpClientExecutor routes via the proxy. */
	public static final int TYPE_PROXY = 1;
	/** Active network without a proxy. */
	public static final int TYPE_DIRECT = 2;

	public static int getNetWorkType() {
		ConnectivityManager cm = manager();
		if (cm == null)
			return TYPE_NONE;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return TYPE_NONE;
		return getProxyHost() != null ? TYPE_PROXY : TYPE_DIRECT;
	}

	/** "http://host:port" of the proxy, or null when there is none. */
	public static String getProxyUrl() {
		String host = getProxyHost();
		return host == null ? null : "http://" + host + ":" + getProxyPort();
	}

	public static String getProxyHost() {
		ProxyInfo proxy = proxy();
		return proxy == null ? null : proxy.getHost();
	}

	/** The proxy's port, or -1 when there is no proxy. */
	public static int getProxyPort() {
		ProxyInfo proxy = proxy();
		return proxy == null ? -1 : proxy.getPort();
	}

	private static ProxyInfo proxy() {
		ConnectivityManager cm = manager();
		if (cm == null)
			return null;
		ProxyInfo proxy = cm.getDefaultProxy();
		if (proxy == null || proxy.getHost() == null || proxy.getHost().length() == 0)
			return null;
		return proxy;
	}

	private static ConnectivityManager manager() {
		Context context = AppEngine.getInstance().getContext();
		if (context == null)
			return null;
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
