/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and returns the body of a
 * 200 response as bytes, or null otherwise. Each request is built by newHttpGet or newHttpPost,
 * which add headers and, on proxy network types, either set a route proxy or rewrite the URI.
 * Cookies from each successful response are saved in cookiestore and put back on the client before
 * the next request, so a session carries across calls. Failures are reported by posting a message
 * to the AppEngine main handler rather than by throwing.
 */
package com.solnerix.reai.communication;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solnerix.reai.common.NetworkInfoManager;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.engine.AppEngine;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpClientExecutor extends AbstractUrlExecutor {
    
	private static final String TAG = "HttpClientExecutor";
	/**
	 * Created eagerly when the class loads, and the constructor is private, so every caller shares
	 * the same client, connection pool and cookies.
	 */
	private static HttpClientExecutor instance = new HttpClientExecutor();
	/**
	 * Null until the first 200 response, then replaced with the client's store after each
	 * successful GET or POST.
	 */
	private CookieStore cookiestore;


	public CookieStore getCookiestore() {
		return cookiestore;
	}
	private ClientConnectionManager connectionManager;
	private DefaultHttpClient httpClient;
	private HttpParams httpParams;
	/**
	 * Read each time a request is built, so setKeepAlive only affects requests built after the
	 * call.
	 */
	private boolean keepAlive = false;
	private String HOST = "api.service.example";

	private HttpClientExecutor() {

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so the connection manager has no other scheme
		// to open connections with.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		// set max connection
		setMaxConnections(DEFAULT_MAX_CONNECTIONS);

		// set read timeout
		setReadTimeout(DEFAULT_READ_TIMEOUT);

		// The pool limit and timeouts were written into httpParams just above, before these params
		// are passed to the connection manager and the client.
		connectionManager = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);

		httpClient = new DefaultHttpClient(connectionManager, httpParams);
	}

	public static HttpClientExecutor getInstance() {
		return instance;
	}

	public void shutdown() {
		connectionManager.shutdown();
	}

	/**
	 * Posts message -101 with errorCode in arg1 to the main handler; if no handler is registered,
	 * the error is dropped without notice.
	 */
	private void alert(int errorCode) {
		Handler handler = AppEngine.getInstance().getMainHandler();
		if (handler != null) {
			Message msg = handler.obtainMessage(-101);
			msg.arg1 = errorCode;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Network types TYPE_PROXY, 16 and 64 go through a proxy.
	 * */

	private boolean isUseProxy() {
		
		int netType = NetworkInfoManager.getNetWorkType();
		if(netType == NetworkInfoManager.TYPE_PROXY || netType == 16 || netType == 64)
			return true;
		
		return false;
	}

	/**
	 * Builds a POST for destUrl; on a proxy network with a known proxy URL it is redirected as
	 * below, otherwise it goes straight to destUrl.
	 */
	private HttpPost newHttpPost(String destUrl) throws Exception{

		HttpPost httpPost = new HttpPost(destUrl);
		httpPost.setHeader("accept", "*/*");

		if (keepAlive) {
			httpPost.setHeader("Connection", "Keep-Alive");
		}
		
		if(isUseProxy()){
			
			Log.d(TAG, "=============use proxy!===============");
						
			URL url = new URL(destUrl);
			String host = url.getHost();
			// URL.getPort returns -1 when the URL names no port, so the scheme default (80 for
			// http) is used; e.g. a URL with :8081 and path /a?b=1 gives port 8081 and file
			// /a?b=1.
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
			String file = url.getFile();
			
			Log.d(TAG, "host:"+host+", file:"+file);

			
			String proxyUrl = NetworkInfoManager.getProxyUrl();
			
			if(proxyUrl != null){
				
				// When the proxy host equals this fixed address, the request keeps its URI and is
				// routed through that host and port as the client's proxy.
				if("10.0.0.200".equals(NetworkInfoManager.getProxyHost())){
					Log.d(TAG, "proxy is CTWAP");
					
					HttpHost proxy = new HttpHost(NetworkInfoManager.getProxyHost(), NetworkInfoManager.getProxyPort());
					httpPost.getParams().setParameter("http.route.default-proxy",proxy);
					
				}else{
					
					// Otherwise the request is sent to proxyUrl + file (e.g. proxyUrl + /a?b=1),
					// and the real target goes in the X-Online-Host header as host:port, e.g.
					// host:8081.
					URL newUrl = new URL(proxyUrl+ file);
					
					httpPost.setURI(newUrl.toURI());
					
					httpPost.setHeader("X-Online-Host", host+":" + port);
					
				}
				
			}
		}
		
		return httpPost;
	

	}

	/**
	 * Builds a GET with the same headers and the same proxy handling as newHttpPost.
	 */
	private HttpGet newHttpGet(String destUrl, int action) throws Exception{
		
		HttpGet httpGet = new HttpGet(destUrl);
		httpGet.setHeader("accept", "*/*");

		if (keepAlive) {
			httpGet.setHeader("Connection", "Keep-Alive");
		}
		
		if(isUseProxy()){
			
			Log.d(TAG, "=============use proxy!===============");
			
			URL url = new URL(destUrl);
			String host = url.getHost();
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
			String file = url.getFile();
			
			Log.d(TAG, "host:"+host+", file:"+file);
			
			String proxyUrl = NetworkInfoManager.getProxyUrl();
			
			if(proxyUrl != null){
				
				if("10.0.0.200".equals(NetworkInfoManager.getProxyHost())){
					
					Log.d(TAG, "proxy is CTWAP");
					
					HttpHost proxy = new HttpHost(NetworkInfoManager.getProxyHost(), NetworkInfoManager.getProxyPort());
					httpGet.getParams().setParameter("http.route.default-proxy",proxy);
					
				}else{
					
					URL newUrl = new URL(proxyUrl+ file);
					
					httpGet.setURI(newUrl.toURI());
					
					httpGet.setHeader("X-Online-Host", host+":" + port);
					
				}
				
			}
		}	
		
		return httpGet;
		
	}
	
	@Override
	public byte[] executePost(String destUrl, Map<String, String> params) {
		
		byte[] resData = null;
		HttpPost httpPost = null;

		try {
			
			httpPost = newHttpPost(destUrl);
			
			// Null or empty params send a POST with no body; otherwise each entry becomes one
			// UTF-8 form field.
			if (params != null && params.size() > 0) {
				Set<Map.Entry<String, String>> entries = params.entrySet();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				for (Map.Entry<String, String> entry : entries) {
					nvps.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			}

			// Gives the client the cookies saved from the last successful response before the
			// request runs.
			httpClient.setCookieStore(cookiestore);

			// execute the method
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// get the status code
			StatusLine statusLine = httpResponse.getStatusLine();
			int responseCode = statusLine.getStatusCode();

			// result
			Tools.debug("HttpPost responseCode: " + responseCode);

			// Any other status leaves resData null, and the cookie store is saved only from 200
			// responses.
			if (responseCode == 200) {
				resData = EntityUtils.toByteArray(httpResponse.getEntity());			
				cookiestore = httpClient.getCookieStore();
			}
		} catch (Exception ex) {
			Tools.debug("HttpPost exception. detail " + ex.toString());
			ex.printStackTrace();
			// Every POST failure is reported with error code 0, and the method then returns null.
			alert(0);
		} finally {
			if (httpPost != null) {
				// Aborting in finally releases the connection on every path, including non-200
				// responses whose body was never read.
				httpPost.abort();
			}
		}

		return resData;
	}
	/*测试cookie用*/
	public void test(final String URL){
		try {
            // Uses its own client, so the cookies logged here never reach the shared cookiestore;
            // any exception is swallowed.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URL);

            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();

            List<Cookie> cookies = httpclient.getCookieStore().getCookies();
            if (entity != null) {
                entity.consumeContent();
            }

           if (cookies.isEmpty()) {
        	   Log.i(TAG,"NONE");
            } else {
                for (int i = 0; i < cookies.size(); i++) {
                	Log.i(TAG,"- domain "+cookies.get(i).getDomain());
                	Log.i(TAG,"- path "+cookies.get(i).getPath());
                	Log.i(TAG,"- value "+cookies.get(i).getValue());
                	Log.i(TAG,"- name "+cookies.get(i).getName());
                	Log.i(TAG,"- port "+cookies.get(i).getPorts());
                	Log.i(TAG,"- comment "+cookies.get(i).getComment());
                	Log.i(TAG,"- commenturl"+cookies.get(i).getCommentURL());
                	Log.i(TAG,"- all "+ cookies.get(i).toString());
                }   
                
            }
            // Shuts down only this temporary client's connection manager, not the shared one.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }	
	};
	@Override
	public byte[] executeGet(String destUrl, int action) {

		Tools.debug("executeGet. url:" + destUrl + ",action:" + action);
		byte[] resData = null;
		HttpGet httpGet = null;

		try {
			
			httpGet = newHttpGet(destUrl, action);
			httpClient.setCookieStore(cookiestore);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// result
			Tools.debug("HttpGet httpResponse : " + httpResponse);
			Tools.debug("HttpGet httpResponse.getStatusLine : "
					+ httpResponse.getStatusLine());

			StatusLine statusLine = httpResponse.getStatusLine();
			int responseCode = statusLine.getStatusCode();

			// result
			Tools.debug("HttpGet responseCode: " + responseCode);

			if (responseCode == 200) {
				Runtime rt = Runtime.getRuntime();
				// If less than 200000 bytes of heap are free, the cache is cleared and a
				// collection is requested before the body is copied into memory.
				if (rt.freeMemory() < 200000) {
					// Make some space...
					CacheUtils.clearCache();
					System.gc();
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				
				cookiestore = httpClient.getCookieStore();
				resData = EntityUtils.toByteArray(httpEntity);
				
			}
		} catch (Exception ex) {
			Tools.debug("HttpGet exception. detail " + ex.toString());
			ex.printStackTrace();
			// action -1016 reports its failure with its own message code
			if (action == -1016) {
				Message message = AppEngine.getInstance()
						.getMainHandler()
						.obtainMessage(-1016);
				message.arg1 = 1;
				message.sendToTarget();
			} else {
				// All other actions go through alert, which uses the action itself as the error
				// code.
				alert(action);
			}
		} catch (OutOfMemoryError err) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the cache
			// is freed, a collection is requested and the thread pauses 500 ms, then null is
			// returned.
			CacheUtils.clearCache();
			System.gc();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			err.printStackTrace();
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}

		return resData;
	}

	@Override
	public void setConnectTimeout(int milliSecond) {
		// The connect timeout cannot be set on its own here; setReadTimeout already sets it along
		// with the read timeout.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	@Override
	public void setMaxConnections(int maxConnections) {
		ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);
	}

	@Override
	public void setMaxConnectionsPerHost(int maxHostConnections) {
		// Not supported here; only the total pool size can be changed.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReadTimeout(int milliSecond) {
		// One value sets three limits: the wait for a pooled connection, the TCP connect and the
		// socket read, so the 30000 ms default applies to all three.
		ConnManagerParams.setTimeout(httpParams, milliSecond);
		HttpConnectionParams.setConnectionTimeout(httpParams, milliSecond);
		HttpConnectionParams.setSoTimeout(httpParams, milliSecond);
	}
}
