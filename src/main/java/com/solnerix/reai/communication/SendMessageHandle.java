/*
 * Builds each backend request and queues it with RestClient as a RestMsg. GET requests carry their
 * fields URL-encoded in the query string, while POST requests pass the field map as it is.
 * requestGeoInfo also keeps the coordinates it sends, and that is the only state here;
 * ReceiveMessageHandle reads it when the -1010 reply arrives.
 */
package com.solnerix.reai.communication;

import android.graphics.Bitmap;
import android.util.Base64;

import com.solnerix.reai.communication.RestClient.TaskMethod;
import com.solnerix.reai.data.Store;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds every request to the backend under RestClient.DDL_URL and queues it. The action
 * of each request is the msg.what its reply is posted with.
 */
public class SendMessageHandle {

	/** Coordinates of the last requestGeoInfo; the -1010 reply carries them back unchanged. */
	private volatile double mGeoLongtitude;
	/**
	 * volatile because requestGeoInfo writes these on the caller's thread and parseMsg reads them
	 * on a request thread.
	 */
	private volatile double mGeoLatitude;

	public double getGeoLongtitude() {
		return mGeoLongtitude;
	}

	public double getGeoLatitude() {
		return mGeoLatitude;
	}

	public void getImageByUrl(String url) {
		// The URL is used as given, not placed under DDL_URL, and there are no form fields.
		RestClient.addTask(TaskMethod.GET, new RestMsg(url, -1000, null));
	}

	public void requestNewStoreList(String city) {
		get("/store/new", -1001, params("city", city));
	}

	/**
	 * with copies params and adds order=new; the hot variant below differs only in order=hot, and
	 * both are answered as -1002.
	 */
	public void requestNewStoreList(Map<String, String> params) {
		get("/store/more", -1002, with(params, "order", "new"));
	}

	public void requestBestHotStoreList(Map<String, String> params) {
		get("/store/more", -1002, with(params, "order", "hot"));
	}

	/**
	 * The int argument is not used.
	 */
	public void sendSearchStore(Map<String, String> params, int unused) {
		get("/store/search", -1002, params);
	}

	public void sendAroundSite(double jingdu, double weidu) {
		get("/store/around", -1002, params("lon", String.valueOf(jingdu), "lat", String.valueOf(weidu)));
	}

	public void requestStoredetail(long id) {
		get("/store/detail", -1003, params("id", String.valueOf(id)));
	}

	public void sendStoreUp(long id) {
		get("/store/up", -1004, params("id", String.valueOf(id)));
	}

	public void requestSupportList(long id, int pageindex, int count) {
		get("/store/supports", -1005, params("id", String.valueOf(id), "page", String.valueOf(pageindex), "count", String.valueOf(count)));
	}

	public void sendEvaluateContent(long id, String text) {
		post("/store/evaluate", -1006, params("id", String.valueOf(id), "text", text));
	}

	public void requestEvaluateList(long id, int pageindex, int count) {
		get("/store/evaluates", -1007, params("id", String.valueOf(id), "page", String.valueOf(pageindex), "count", String.valueOf(count)));
	}

	public void sendStoreStar(long id, float star) {
		post("/store/star", -1008, params("id", String.valueOf(id), "star", String.valueOf(star)));
	}

	public void requestFeeds() {
		get("/feeds", -1009, null);
	}

	public void requestGeoInfo(double lon, double lat) {
		// Stored before queuing, so the reply thread can read them once the request has run.
		mGeoLongtitude = lon;
		mGeoLatitude = lat;
		get("/geo", -1010, params("lon", String.valueOf(lon), "lat", String.valueOf(lat)));
	}

	/**
	 * id > 0 edits that store. The icon goes as base64 JPEG in myIcon.
	 */
	public void sendCreateOrEditStore(Store store) {
		// params leaves out any null text field, but the numeric fields are always sent, so an id
		// of 0 goes as "0".
		Map<String, String> p = params("id", String.valueOf(store.getId()), "name", store.getName(), "address", store.getAddress(),
				"province", store.getProvince(), "city", store.getCity(), "area", store.getArea(),
				"jingdu", String.valueOf(store.getJingdu()), "weidu", String.valueOf(store.getWeidu()),
				"classes", store.getClasses(), "type", store.getType(), "phone", store.getPhone(),
				"qq", String.valueOf(store.getQq()), "email", store.getEmail(), "fee", store.getFee(), "textstr", store.getTextstr());
		Bitmap icon = store.getMyIcon();
		if (icon != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 85, encoded as one line of base64 so it fits a single form field.
			icon.compress(Bitmap.CompressFormat.JPEG, 85, out);
			p.put("myIcon", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		}
		post("/store/save", -1011, p);
	}

	public void requestFootList(int pageindex, int count) {
		get("/my/foot", -1013, params("page", String.valueOf(pageindex), "count", String.valueOf(count)));
	}

	public void requestMyInfo() {
		get("/my/info", -1014, null);
	}

	public void requestMyCreatedStore(int pageindex, int count) {
		get("/my/stores", -1015, params("page", String.valueOf(pageindex), "count", String.valueOf(count)));
	}

	public void requestkey(String uin, String clientkey) {
		get("/key", -1016, params("uin", uin, "clientkey", clientkey));
	}

	public void requestHotWord() {
		get("/hotwords", -1018, null);
	}

	public void sendMessageToMicroBlog(long id, byte type, String text) {
		// The byte type goes as decimal text, so -3 is sent as "-3".
		post("/microblog", -1019, params("id", String.valueOf(id), "type", String.valueOf(type), "text", text));
	}

	public void requestDaPengCheList() {
		get("/store/activity", -1020, null);
	}

	public void sendSuggest(String text) {
		post("/suggest", -1021, params("text", text));
	}

	public void requestMySuggest() {
		get("/my/suggests", -1022, null);
	}

	public void requestReply() {
		get("/my/replies", -1023, null);
	}

	/** A usage record; the op code is the action, and its reply is not parsed. */
	public void sendRecordOperate(int op, String uin) {
		get("/record", op, params("op", String.valueOf(op), "uin", uin));
	}

	/**
	 * Builds DDL_URL+path plus "?k=v&k=v" in the map's iteration order; {id=7} gives
	 * "/store/detail?id=7", and null params give the bare path.
	 */
	private static void get(String path, int action, Map<String, String> params) {
		StringBuilder url = new StringBuilder(RestClient.DDL_URL).append(path);
		if (params != null) {
			char sep = '?';
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Both key and value are encoded, so a space becomes "+" and non-ASCII text
				// becomes UTF-8 percent escapes.
				url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
				sep = '&';
			}
		}
		RestClient.addTask(TaskMethod.GET, new RestMsg(url.toString(), action, null));
	}

	private static void post(String path, int action, Map<String, String> params) {
		// The form fields go to RestClient unencoded, with the URL unchanged.
		RestClient.addTask(TaskMethod.POST, new RestMsg(RestClient.DDL_URL + path, action, params));
	}

	/** Pairs of key, value; null values are left out. */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Reads pairs while both halves exist, so ("a","1","b") gives {a=1}; a pair with a null
		// value, such as a missing email, is skipped.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null)
				map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** A copy of params (null values left out) with key set to value. */
	private static Map<String, String> with(Map<String, String> params, String key, String value) {
		// A fresh map, so the caller's map is never changed; key is put last and replaces any
		// value the caller gave for it.
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null)
					map.put(e.getKey(), e.getValue());
			}
		}
		map.put(key, value);
		return map;
	}

	private static String encode(String s) {
		try {
			// null encodes as an empty value; UTF-8 is a charset every Java runtime must support,
			// so the fallback is not reached in practice.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
