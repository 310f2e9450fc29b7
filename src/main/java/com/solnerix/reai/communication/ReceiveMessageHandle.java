/*
 * Parses one JSON reply and posts the result to AppEngine's main handler with what set to the
 * request's action code. Codes -1002 and -1020 yield a SearchStoreResult, or the bare ServerMsg on
 * failure. Code -1010 yields a LocationData built with the coordinates SendMessageHandle kept when
 * it sent the request. Every other code yields a ServerPageData whose msg comes from payload.
 * store and str are the shared field readers, and a malformed element throws JSONException to the
 * caller instead of posting.
 */
package com.solnerix.reai.communication;

import android.os.Handler;
import android.os.Message;

import com.solnerix.reai.data.Evaluate;
import com.solnerix.reai.data.Feeds;
import com.solnerix.reai.data.ImageUrl;
import com.solnerix.reai.data.LocationData;
import com.solnerix.reai.data.MyFoot;
import com.solnerix.reai.data.MyZone;
import com.solnerix.reai.data.SearchStoreResult;
import com.solnerix.reai.data.ServerMsg;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.data.Suggest;
import com.solnerix.reai.data.Support;
import com.solnerix.reai.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a reply envelope {result, resultmsg, totalcount, msg} into the object the views expect and
 * posts it on the main handler with what = action. Runs on a request thread.
 */
public class ReceiveMessageHandle {

	/**
	 * The tokener must start at a JSON object; parsing stops with JSONException before anything is
	 * posted if it does not.
	 */
	public void parseMsg(JSONTokener tokener, int action) throws JSONException {
		JSONObject root = new JSONObject(tokener);
		// A missing result code counts as -1, so it takes the failure branches below.
		int result = root.optInt("result", -1);
		ServerMsg sm = new ServerMsg(result, root.optString("resultmsg", ""));
		int total = root.optInt("totalcount");
		// msg can be an array or an object, so at most one of these two is non-null.
		JSONArray array = root.optJSONArray("msg");
		JSONObject object = root.optJSONObject("msg");
		Handler handler = AppEngine.getInstance().getMainHandler();
		// With no main handler the reply is dropped and nothing is posted.
		if (handler == null)
			return;

		Object obj;
		switch (action) {
		case -1002:
		case -1020:
			if (result != 0) {
				// On failure the receiver gets a ServerMsg instead of a SearchStoreResult for the
				// same what, so it must check the type.
				obj = sm;
			} else {
				// A missing msg array gives an empty list here. For -1020 with totalcount 30 and
				// 12 stores the count becomes 12, while -1002 keeps 30.
				List<Store> stores = stores(array);
				// the da peng che list is read by index up to the total
				obj = new SearchStoreResult(action == -1020 ? Math.min(total, stores.size()) : total, stores);
			}
			break;
		case -1010:
			if (result != 0 || object == null) {
				// Failure is posted as what -101 with arg1 -1010 and no object, and the return
				// skips the normal post below.
				Message m = handler.obtainMessage(-101);
				m.arg1 = -1010;
				m.sendToTarget();
				return;
			}
			SendMessageHandle send = AppEngine.getInstance().getSendMessageHandle();
			// The coordinates are whatever requestGeoInfo stored last, so the reply is paired with
			// the most recently sent request.
			obj = new LocationData(send.getGeoLongtitude(), send.getGeoLatitude(), str(object, "province"), str(object, "city"),
					str(object, "area"), str(object, "address"));
			break;
		default:
			// Built even on failure, so a receiver sees the server message and total with a
			// payload that may be null.
			ServerPageData page = new ServerPageData();
			page.setMessage(sm);
			page.setTotalcount(total);
			page.setMsg(payload(action, root, array, object));
			obj = page;
		}
		handler.obtainMessage(action, obj).sendToTarget();
	}

	/**
	 * Turns msg into the payload for one action code; any code not listed gives null.
	 */
	private static Object payload(int action, JSONObject root, JSONArray array, JSONObject object) throws JSONException {
		switch (action) {
		case -1001:
		case -1015:
			return array == null ? null : stores(array);
		case -1003:
			return object == null ? null : store(object);
		case -1005:
		case -1007:
			if (array == null)
				return null;
			List<Object> users = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// -1005 builds Support entries and -1007 builds Evaluate entries, both collected
				// in one List<Object>.
				if (action == -1005) {
					Support s = new Support();
					s.setUsername(str(o, "username"));
					s.setUserqq(str(o, "userqq"));
					s.setTime(str(o, "time"));
					users.add(s);
				} else {
					Evaluate e = new Evaluate();
					e.setUsername(str(o, "username"));
					e.setUserqq(str(o, "userqq"));
					e.setTime(str(o, "time"));
					e.setEvaluateContent(str(o, "evaluateContent"));
					// A missing star reads as 0.
					e.setEvaluateStar((float) o.optDouble("evaluateStar", 0));
					users.add(e);
				}
			}
			return users;
		case -1009:
			if (array == null)
				return null;
			List<Feeds> feeds = new ArrayList<Feeds>();
			for (int i = 0; i < array.length(); i++) {
				Feeds f = new Feeds();
				f.url = str(array.getJSONObject(i), "url");
				f.title = str(array.getJSONObject(i), "title");
				feeds.add(f);
			}
			return feeds;
		case -1011:
			// The msg value is returned as text whatever its JSON type, so an object or array
			// comes back as its JSON string.
			return root.isNull("msg") ? null : root.get("msg").toString();
		case -1013:
			if (array == null)
				return null;
			List<MyFoot> foots = new ArrayList<MyFoot>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MyFoot f = new MyFoot();
				// Absent numbers read as 0 through optInt and optLong.
				f.mActionType = o.optInt("mActionType");
				f.mDesc = str(o, "mDesc");
				f.mStoreName = str(o, "mStoreName");
				f.mActionID = o.optLong("mActionID");
				f.mSportID = o.optLong("mSportID");
				f.mQQID = o.optLong("mQQID");
				f.mTime = str(o, "mTime");
				foots.add(f);
			}
			return foots;
		case -1014:
			if (object == null)
				return null;
			MyZone zone = new MyZone();
			zone.setMyqq(str(object, "myqq"));
			zone.setSupport(object.optInt("support"));
			zone.setEvaluate(object.optInt("evaluate"));
			return zone;
		case -1018:
			if (array == null)
				return null;
			// A Vector of the plain strings in the array, in array order.
			Vector<String> words = new Vector<String>();
			for (int i = 0; i < array.length(); i++)
				words.add(array.getString(i));
			return words;
		case -1022:
		// Both codes share the Suggest shape, so one loop reads them.
		case -1023:
			if (array == null)
				return null;
			List<Suggest> suggests = new ArrayList<Suggest>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Suggest s = new Suggest();
				s.suggestId = str(o, "suggestId");
				s.suggestQQ = str(o, "suggestQQ");
				s.suggestText = str(o, "suggestText");
				s.suggestTime = str(o, "suggestTime");
				s.replayQQ = str(o, "replayQQ");
				s.replayTime = str(o, "replayTime");
				s.reply = str(o, "reply");
				suggests.add(s);
			}
			return suggests;
		default:
			return null;
		}
	}

	private static List<Store> stores(JSONArray array) throws JSONException {
		List<Store> stores = new ArrayList<Store>();
		// A null array yields an empty list, not null.
		for (int i = 0; array != null && i < array.length(); i++)
			stores.add(store(array.getJSONObject(i)));
		return stores;
	}

	private static Store store(JSONObject o) throws JSONException {
		Store s = new Store();
		// A missing id reads as -1 instead of 0.
		s.setId(o.optLong("id", -1));
		s.setName(str(o, "name"));
		s.setCheck(o.optInt("check"));
		s.setDistance(o.optInt("distance"));
		s.setStar((float) o.optDouble("star", 0));
		s.setUp(o.optLong("up"));
		s.setIcon(str(o, "icon"));
		s.setAddress(str(o, "address"));
		s.setCity(str(o, "city"));
		s.setProvince(str(o, "province"));
		s.setArea(str(o, "area"));
		int activity = o.optInt("activityurl");
		// Only a nonzero value is set, so an absent or 0 activityurl leaves the Store's own value.
		if (activity != 0)
			s.setActivityurl(activity);
		s.setTotalRank(o.optLong("totalRank"));
		s.setLocalRank(o.optLong("localRank"));
		s.setStarCount(o.optLong("starCount"));
		// Missing coordinates read as 0.0.
		s.setJingdu(o.optDouble("jingdu", 0));
		s.setWeidu(o.optDouble("weidu", 0));
		s.setClasses(str(o, "classes"));
		s.setType(str(o, "type"));
		s.setPhone(str(o, "phone"));
		s.setQq(o.optLong("qq"));
		s.setEmail(str(o, "email"));
		s.setFee(str(o, "fee"));
		s.setTextstr(str(o, "textstr"));
		s.setCreatorName(str(o, "creatorName"));
		s.setEvaluatecount(o.optLong("evaluatecount"));
		s.setSupportcount(o.optLong("supportcount"));
		JSONArray albums = o.optJSONArray("albums");
		// Without an albums array setAlbums is never called, so the Store keeps whatever it starts
		// with.
		if (albums != null) {
			List<ImageUrl> urls = new ArrayList<ImageUrl>();
			for (int i = 0; i < albums.length(); i++) {
				ImageUrl url = new ImageUrl();
				url.setSmlurl(str(albums.getJSONObject(i), "smlurl"));
				url.setBigurl(str(albums.getJSONObject(i), "bigurl"));
				urls.add(url);
			}
			s.setAlbums(urls);
		}
		return s;
	}

	/** The value as text, or null when absent or JSON null. */
	private static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null; otherwise optString turns other
		// types to text, so 12345 becomes "12345".
		return o.isNull(key) ? null : o.optString(key);
	}
}
