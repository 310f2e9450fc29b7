package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solnerix.reai.communication.HttpClientExecutor;
import com.solnerix.reai.data.SearchStoreResult;
import com.solnerix.reai.data.ServerMsg;
import com.solnerix.reai.engine.AppEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineNetworkTest {

	private final List<Message> posted = new ArrayList<Message>();

	private void captureMainHandler() {
		AppEngine.getInstance().init(null, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				posted.add(msg);
				return true;
			}
		}, null);
	}

	@Test
	public void searchReplyBecomesResultOrNoData() throws Exception {
		captureMainHandler();
		AppEngine.getInstance().getReceiveMessageHandle().parseMsg(new JSONTokener(
				"{\"result\":0,\"totalcount\":45,\"msg\":[{\"id\":7,\"name\":\"A\",\"activityurl\":3}]}"), -1002);
		AppEngine.getInstance().getReceiveMessageHandle().parseMsg(new JSONTokener(
				"{\"result\":-100,\"resultmsg\":\"none\"}"), -1002);

		assertEquals(2, posted.size());
		assertEquals(-1002, posted.get(0).what);
		SearchStoreResult result = (SearchStoreResult) posted.get(0).obj;
		assertEquals(45, result.mTotalResults);
		assertEquals(7, result.mStoreList.get(0).getId());
		assertTrue(result.mStoreList.get(0).getActivityurl().endsWith("/android/3.png"));
		assertEquals(-100, ((ServerMsg) posted.get(1).obj).getResult());
	}

	@Test
	public void removeAllCookiestoreEmptiesTheExecutorStore() throws Exception {
		captureMainHandler();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().add("Set-Cookie", "skey=abc; Path=/");
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("{}".getBytes());
				ex.close();
			}
		});
		server.start();
		try {
			HttpClientExecutor.getInstance().executeGet("http://127.0.0.1:" + server.getAddress().getPort() + "/key", -1016);
		} finally {
			server.stop(0);
		}
		AppEngine.getInstance().setCookiestore(HttpClientExecutor.getInstance().getCookiestore());
		assertFalse(HttpClientExecutor.getInstance().getCookiestore().getCookies().isEmpty());

		AppEngine.getInstance().removeALLCookiestore();
		assertTrue(HttpClientExecutor.getInstance().getCookiestore().getCookies().isEmpty());
	}
}
