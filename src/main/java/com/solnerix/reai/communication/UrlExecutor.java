/*
 * Contract for an HTTP executor: setters for timeouts, keep-alive and connection limits, plus GET
 * and POST calls that return the response body as bytes.
 */
package com.solnerix.reai.communication;

import java.util.Map;

public interface UrlExecutor
{
	/**
	 * 设置连接超时时间 (ms), TCP connect时使用
	 **/
	void setConnectTimeout( int milliSecond );

	
	/**
	 * 设置是否建立持久连接
	 **/
	void setKeepAlive( boolean keepAlive );
	
	/**
	 * 设置最大连接数
	 **/
	void setMaxConnections( int maxConnections );

	/**
	 * 设置对同一主机最大连接数
	 **/
	void setMaxConnectionsPerHost( int maxHostConnections );
	
	/**
	 * 设置读取超时时间 (ms)
	 **/
	void setReadTimeout( int milliSecond );
	
	byte[] executePost( final String url, final Map<String, String> params );
	
	/**
	 * action is passed through to the implementation, which in HttpClientExecutor decides how a
	 * failure is reported.
	 */
	byte[] executeGet( final String url, final int action );
}
