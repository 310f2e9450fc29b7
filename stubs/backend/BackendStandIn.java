/*
 * STAND-IN of an outside service: the app's JSON backend, which cannot be had here.
 * A small HTTP server on loopback (JDK com.sun.net.httpserver) that serves the paths the app's
 * SendMessageHandle uses. Every answer is computed from the venues in venues.txt (next to this file)
 * and from the state the requests build up in memory while it runs; nothing is canned.
 *
 * Replies are {"result", "resultmsg", "totalcount", "msg"} with the data classes' field names as keys.
 * GET /store/new?city (-1001), /store/more?order=new|hot&city&page&num, /store/search?keystr&province&city
 * &area&classes&distance&lon&lat&activityid&sort&page&count, /store/around?lon&lat (-1002; -100 = no data),
 * /store/activity (-1020), /store/detail?id (-1003), /store/up?id (-1004), /store/supports?id&page&count
 * (-1005), /store/evaluates?id&page&count (-1007), /feeds (-1009), /geo?lon&lat (-1010), /my/foot (-1013),
 * /my/info (-1014), /my/stores (-1015), /key?uin&clientkey (-1016: sets the skey cookie), /hotwords (-1018),
 * /my/suggests (-1022), /my/replies (-1023), /record?op&uin, /img/..., /media/... (PNG placeholders).
 * POST /store/evaluate (-1006), /store/star (-1008; -3 = already rated), /store/save (-1011),
 * /microblog (-1019), /suggest (-1021). /store/up, the POSTs and /my/... need the skey cookie (-2 without).
 * Plain JDK only (no Android, no org.json): JSON is written by hand, the data file parsed by hand.
 *
 * Start: BackendStandIn.start(port) from a test (port 0 = any free port; getPort(), stop()), or
 *   mvn -q exec:java -Dexec.mainClass=backend.BackendStandIn -Dexec.args=8081 -Dexec.classpathScope=test
 * The data file is read from the class path (backend/venues.txt) or else from the file named by the
 * system property reai.venues (default stubs/backend/venues.txt, relative to the working folder).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendStandIn implements HttpHandler {

	/** Sport class names by id 1..14 (data/SportClass.java), used for the first hot words. */
	private static final String[] SPORT_NAMES = { "", "足球", "篮球", "健身", "羽毛球", "排球", "网球", "乒乓球", "台球", "游泳", "保龄球",
			"跑步", "轮滑", "滑雪滑冰", "综合" };
	private static final int ACT_CREATE = 1, ACT_UP = 2, ACT_EVALUATE = 3;

	static class Venue {
		long id;
		String name, province, city, area, address, classes, type, fee, phone, email, creator, time, text;
		double lon, lat;
		long qq;
		int check, activity;
		List<String> albums = new ArrayList<String>();
		byte[] myIcon;
	}

	/** One user action on a store: created it, upped it or evaluated it (MyFoot.mActionType). */
	static class Act {
		long id, store;
		int type;
		String uin, time, text;
	}

	static class Suggestion {
		long id;
		String uin, text, time, reply, replyTime;
	}

	private final List<Venue> venues = new ArrayList<Venue>();
	private final List<Act> acts = new ArrayList<Act>();
	private final Map<String, Float> ratings = new HashMap<String, Float>(); // "storeId/uin" -> star
	private final Map<String, String> sessions = new HashMap<String, String>(); // skey -> uin
	private final Map<String, Integer> keywords = new HashMap<String, Integer>();
	private final Map<Integer, Integer> ops = new TreeMap<Integer, Integer>();
	private final List<Suggestion> suggestions = new ArrayList<Suggestion>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public static BackendStandIn start(int port) throws IOException {
		BackendStandIn b = new BackendStandIn();
		b.load();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b);
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		BackendStandIn b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("backend stand-in: " + b.venues.size() + " venues, listening on http://127.0.0.1:" + b.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests: ups of a store so far. */
	public synchronized int getUpCount(long storeId) {
		return actsOf(ACT_UP, storeId, null).size();
	}

	/** For tests: how often /record was called with this op. */
	public synchronized int getOpCount(int op) {
		Integer n = ops.get(op);
		return n == null ? 0 : n;
	}

	// ---------------------------------------------------------------- data file

	private void load() throws IOException {
		InputStream in = BackendStandIn.class.getResourceAsStream("venues.txt");
		if (in == null)
			in = new FileInputStream(System.getProperty("reai.venues", "stubs/backend/venues.txt"));
		String all;
		try {
			all = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		for (String line : all.split("\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split(";", -1);
			if ("S".equals(f[0])) {
				Venue v = new Venue();
				v.id = Long.parseLong(f[1]);
				v.name = f[2];
				v.province = f[3];
				v.city = f[4];
				v.area = f[5];
				v.address = f[6];
				v.lon = Double.parseDouble(f[7]);
				v.lat = Double.parseDouble(f[8]);
				v.classes = f[9];
				v.type = f[10];
				v.fee = f[11];
				v.phone = f[12];
				v.qq = num(f[13], 0);
				v.email = f[14];
				v.creator = f[15];
				v.time = f[16];
				v.check = (int) num(f[17], 0);
				v.activity = (int) num(f[18], 0);
				for (String a : f[19].split(","))
					if (a.length() > 0)
						v.albums.add(a);
				v.text = f[20];
				venues.add(v);
				addAct(ACT_CREATE, v.id, v.creator, v.time, null);
			} else if ("U".equals(f[0])) {
				for (String u : f[2].split(","))
					addAct(ACT_UP, Long.parseLong(f[1]), u.substring(0, u.indexOf('@')), u.substring(u.indexOf('@') + 1), null);
			} else if ("E".equals(f[0])) {
				addAct(ACT_EVALUATE, Long.parseLong(f[1]), f[2], f[3], f[4]);
			} else if ("R".equals(f[0])) {
				for (String r : f[2].split(","))
					ratings.put(f[1] + "/" + r.substring(0, r.indexOf(':')), Float.parseFloat(r.substring(r.indexOf(':') + 1)));
			}
		}
	}

	private Act addAct(int type, long store, String uin, String time, String text) {
		Act a = new Act();
		a.id = acts.size() + 1;
		a.type = type;
		a.store = store;
		a.uin = uin;
		a.time = time;
		a.text = text;
		acts.add(a);
		return a;
	}

	/** Actions of a type (0 = any) on a store (0 = any) by a user (null = anyone), newest first. */
	private List<Act> actsOf(int type, long store, String uin) {
		List<Act> l = new ArrayList<Act>();
		for (int i = acts.size() - 1; i >= 0; i--) {
			Act a = acts.get(i);
			if ((type == 0 || a.type == type) && (store == 0 || a.store == store) && (uin == null || uin.equals(a.uin)))
				l.add(a);
		}
		return l;
	}

	private Venue venue(long id) {
		for (Venue v : venues)
			if (v.id == id)
				return v;
		return null;
	}

	private float star(Venue v) {
		float sum = 0;
		int n = 0;
		for (Map.Entry<String, Float> e : ratings.entrySet())
			if (e.getKey().startsWith(v.id + "/")) {
				sum += e.getValue();
				n++;
			}
		return n == 0 ? 0 : Math.round(sum / n * 10) / 10f;
	}

	private int starCount(Venue v) {
		int n = 0;
		for (String k : ratings.keySet())
			if (k.startsWith(v.id + "/"))
				n++;
		return n;
	}

	/** 1 + how many stores (of the same city, when local) have more ups. */
	private int rank(Venue v, boolean local) {
		int ups = actsOf(ACT_UP, v.id, null).size(), r = 1;
		for (Venue o : venues)
			if ((!local || o.city.equals(v.city)) && actsOf(ACT_UP, o.id, null).size() > ups)
				r++;
		return r;
	}

	static int distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private static boolean hasClass(Venue v, String id) {
		for (String c : v.classes.split("\\|"))
			if (c.equals(id))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- HTTP

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			if (path.startsWith("/img/") || path.startsWith("/media/")) {
				image(ex, path);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String uin = sessions.get(cookie(ex, "skey"));
			if ("/key".equals(path)) {
				String key = p.get("clientkey");
				if (key == null || key.length() == 0) {
					send(ex, 403, "text/plain", new byte[0]);
					return;
				}
				String skey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
				sessions.put(skey, p.get("uin"));
				ex.getResponseHeaders().add("Set-Cookie", "skey=" + skey + "; Path=/");
				json(ex, reply(0, "登录成功", 0, null));
				return;
			}
			String out = answer(path, p, uin, base);
			if (out == null)
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
			else
				json(ex, out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final String[] LOGIN_PATHS = { "/store/up", "/store/evaluate", "/store/star", "/store/save", "/my/foot", "/my/info",
			"/my/stores", "/microblog", "/suggest", "/my/suggests", "/my/replies" };

	/** The JSON reply for a path, or null when the path is unknown. */
	private String answer(String path, Map<String, String> p, String uin, String base) {
		for (String lp : LOGIN_PATHS)
			if (lp.equals(path) && uin == null)
				return reply(-2, "请先登录", 0, null);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if ("/store/new".equals(path)) {
			List<Venue> l = new ArrayList<Venue>();
			String city = str(p.get("city"));
			for (Venue v : venues)
				if (v.city.equals(city) || v.province.equals(city))
					l.add(v);
			if (l.isEmpty())
				l.addAll(venues);
			sort(l, "new", 0, 0);
			List<Venue> out = new ArrayList<Venue>(l.subList(0, Math.min(3, l.size())));
			List<Venue> rest = new ArrayList<Venue>(l.subList(out.size(), l.size()));
			sort(rest, "hot", 0, 0);
			out.addAll(rest.subList(0, Math.min(5, rest.size())));
			return reply(0, "成功", out.size(), stores(out, base, 0, 0));
		}
		if ("/store/more".equals(path))
			return search(p, base, str(p.get("order")), "num", false);
		if ("/store/search".equals(path)) {
			String key = str(p.get("keystr")).trim();
			if (key.length() > 0)
				keywords.put(key, keywords.containsKey(key) ? keywords.get(key) + 1 : 1);
			return search(p, base, null, "count", false);
		}
		if ("/store/activity".equals(path))
			return search(p, base, null, "count", true);
		if ("/store/around".equals(path)) {
			p.put("distance", "5000");
			return search(p, base, null, "count", false);
		}
		if ("/geo".equals(path)) {
			double lon = dbl(p.get("lon")), lat = dbl(p.get("lat"));
			Venue best = null;
			for (Venue v : venues)
				if (best == null || distance(lon, lat, v.lon, v.lat) < distance(lon, lat, best.lon, best.lat))
					best = v;
			if (best == null || distance(lon, lat, best.lon, best.lat) > 50000)
				return reply(-1, "附近没有数据", 0, null);
			return reply(0, "成功", 1, "{\"province\":" + q(best.province) + ",\"city\":" + q(best.city) + ",\"area\":" + q(best.area)
					+ ",\"address\":" + q(best.city + best.area + best.address + "附近") + "}");
		}
		if ("/hotwords".equals(path)) {
			final Map<String, Integer> count = new HashMap<String, Integer>(keywords);
			if (count.isEmpty())
				for (Venue v : venues)
					for (String c : v.classes.split("\\|")) {
						int id = (int) num(c, 0);
						if (id > 0 && id < SPORT_NAMES.length)
							count.put(SPORT_NAMES[id], count.containsKey(SPORT_NAMES[id]) ? count.get(SPORT_NAMES[id]) + 1 : 1);
					}
			List<String> words = new ArrayList<String>(count.keySet());
			Collections.sort(words, new Comparator<String>() {
				public int compare(String a, String b) {
					return count.get(b) != count.get(a).intValue() ? count.get(b) - count.get(a) : a.compareTo(b);
				}
			});
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < words.size() && i < 10; i++)
				sb.append(i > 0 ? "," : "").append(q(words.get(i)));
			return reply(0, "成功", Math.min(10, words.size()), sb.append("]").toString());
		}
		if ("/feeds".equals(path)) {
			List<Venue> l = new ArrayList<Venue>(venues);
			sort(l, "new", 0, 0);
			StringBuilder sb = new StringBuilder("[");
			int n = 0;
			for (int i = 0; i < 3 && i < l.size(); i++, n++)
				sb.append(n > 0 ? "," : "").append(feed("新场馆：" + l.get(i).name + "（" + l.get(i).city + l.get(i).area + "）", l.get(i), base));
			List<Act> ev = actsOf(ACT_EVALUATE, 0, null);
			for (int i = 0; i < 3 && i < ev.size(); i++, n++) {
				Venue v = venue(ev.get(i).store);
				sb.append(n > 0 ? "," : "").append(feed(ev.get(i).uin + " 评价了" + v.name + "：" + ev.get(i).text, v, base));
			}
			return reply(0, "成功", n, sb.append("]").toString());
		}
		if ("/record".equals(path)) {
			int op = (int) num(p.get("op"), 0);
			ops.put(op, getOpCount(op) + 1);
			return reply(0, "成功", 0, null);
		}
		if ("/microblog".equals(path))
			return reply(1, "已发送到微博", 0, null);
		if ("/my/info".equals(path))
			return reply(0, "成功", 1, "{\"myqq\":" + q(uin) + ",\"support\":" + actsOf(ACT_UP, 0, uin).size() + ",\"evaluate\":"
					+ actsOf(ACT_EVALUATE, 0, uin).size() + "}");
		if ("/my/stores".equals(path)) {
			List<Venue> l = new ArrayList<Venue>();
			for (Venue v : venues)
				if (uin.equals(v.creator))
					l.add(v);
			sort(l, "new", 0, 0);
			return reply(0, "成功", l.size(), stores(page(l, p.get("page"), p.get("count")), base, 0, 0));
		}
		if ("/my/foot".equals(path)) {
			List<Act> all = actsOf(0, 0, uin);
			StringBuilder sb = new StringBuilder("[");
			for (Act a : page(all, p.get("page"), p.get("count"))) {
				String desc = a.type == ACT_CREATE ? "创建了场馆" : a.type == ACT_UP ? "顶了场馆" : a.text;
				sb.append(sb.length() > 1 ? "," : "").append("{\"mActionType\":").append(a.type).append(",\"mDesc\":").append(q(desc))
						.append(",\"mStoreName\":").append(q(venue(a.store).name)).append(",\"mActionID\":").append(a.id)
						.append(",\"mSportID\":").append(a.store).append(",\"mQQID\":").append(num(a.uin, 0)).append(",\"mTime\":")
						.append(q(a.time)).append("}");
			}
			return reply(0, "成功", all.size(), sb.append("]").toString());
		}
		if ("/suggest".equals(path)) {
			Suggestion s = new Suggestion();
			s.id = suggestions.size() + 1;
			s.uin = uin;
			s.text = str(p.get("text"));
			s.time = now;
			s.reply = "感谢您的建议“" + (s.text.length() > 20 ? s.text.substring(0, 20) + "…" : s.text) + "”，我们已收到，会尽快处理。";
			s.replyTime = now;
			suggestions.add(s);
			return reply(0, "提交成功", 0, null);
		}
		if ("/my/suggests".equals(path) || "/my/replies".equals(path)) {
			boolean replies = "/my/replies".equals(path);
			StringBuilder sb = new StringBuilder("[");
			int n = 0;
			for (int i = suggestions.size() - 1; i >= 0; i--) {
				Suggestion s = suggestions.get(i);
				if (!s.uin.equals(uin) || (replies && s.reply == null))
					continue;
				sb.append(n++ > 0 ? "," : "").append("{\"suggestId\":").append(q(String.valueOf(s.id))).append(",\"suggestQQ\":")
						.append(q(s.uin)).append(",\"suggestText\":").append(q(s.text)).append(",\"suggestTime\":").append(q(s.time))
						.append(",\"replayQQ\":").append(q(s.reply == null ? null : "10000")).append(",\"replayTime\":")
						.append(q(s.replyTime)).append(",\"reply\":").append(q(s.reply)).append("}");
			}
			return reply(0, "成功", n, sb.append("]").toString());
		}
		if ("/store/save".equals(path)) {
			long id = num(p.get("id"), 0);
			Venue v;
			if (id > 0) {
				v = venue(id);
				if (v == null || !uin.equals(v.creator))
					return reply(-1, "只有创建者可以修改这个场馆", 0, null);
			} else {
				v = new Venue();
				for (Venue o : venues)
					v.id = Math.max(v.id, o.id);
				v.id++;
				v.creator = uin;
				v.time = now;
			}
			v.name = str(p.get("name"));
			v.address = str(p.get("address"));
			v.province = str(p.get("province"));
			v.city = str(p.get("city"));
			v.area = str(p.get("area"));
			v.lon = dbl(p.get("jingdu"));
			v.lat = dbl(p.get("weidu"));
			v.classes = str(p.get("classes"));
			v.type = str(p.get("type"));
			v.phone = str(p.get("phone"));
			v.qq = num(p.get("qq"), 0);
			v.email = str(p.get("email"));
			v.fee = str(p.get("fee"));
			v.text = str(p.get("textstr"));
			String icon = p.get("myIcon");
			if (icon != null && icon.length() > 0) {
				v.myIcon = Base64.getMimeDecoder().decode(icon);
				v.albums.clear();
				v.albums.add("store" + v.id);
			}
			if (id <= 0) {
				venues.add(v);
				addAct(ACT_CREATE, v.id, uin, now, null);
			}
			// the new id goes back only for a creation; an edit keeps its id
			return reply(0, "保存成功", 1, id <= 0 ? q(String.valueOf(v.id)) : null);
		}
		// the rest take a store id
		Venue v = venue(num(p.get("id"), 0));
		if (!path.startsWith("/store/"))
			return null;
		if (v == null)
			return reply(-1, "场馆不存在", 0, null);
		if ("/store/detail".equals(path))
			return reply(0, "成功", 1, store(v, base, dbl(p.get("lon")), dbl(p.get("lat"))));
		if ("/store/up".equals(path)) {
			addAct(ACT_UP, v.id, uin, now, null);
			return reply(0, "顶成功", 0, null);
		}
		if ("/store/evaluate".equals(path)) {
			String text = str(p.get("text"));
			if (text.trim().length() == 0)
				return reply(-1, "评价内容不能为空", 0, null);
			addAct(ACT_EVALUATE, v.id, uin, now, text);
			return reply(0, "评价成功", 0, null);
		}
		if ("/store/star".equals(path)) {
			if (ratings.containsKey(v.id + "/" + uin))
				return reply(-3, "您已经评过星级了", 0, null);
			ratings.put(v.id + "/" + uin, (float) dbl(p.get("star")));
			return reply(0, "评星成功", 0, null);
		}
		if ("/store/evaluates".equals(path) || "/store/supports".equals(path)) {
			boolean ev = "/store/evaluates".equals(path);
			List<Act> all = actsOf(ev ? ACT_EVALUATE : ACT_UP, v.id, null);
			StringBuilder sb = new StringBuilder("[");
			for (Act a : page(all, p.get("page"), p.get("count"))) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"username\":").append(q(a.uin)).append(",\"userqq\":").append(q(a.uin))
						.append(",\"time\":").append(q(a.time));
				if (ev) {
					Float s = ratings.get(v.id + "/" + a.uin);
					sb.append(",\"evaluateContent\":").append(q(a.text)).append(",\"evaluateStar\":").append(s == null ? 0f : s);
				}
				sb.append("}");
			}
			return reply(0, "成功", all.size(), sb.append("]").toString());
		}
		return null;
	}

	/** Search-shaped reply: filters, sorts and pages the venues. */
	private String search(Map<String, String> p, String base, String order, String sizeKey, boolean onlyActivity) {
		String key = str(p.get("keystr")).trim().toLowerCase(), province = str(p.get("province")), city = str(p.get("city"));
		String area = str(p.get("area")), classes = str(p.get("classes")), activity = str(p.get("activityid"));
		double lon = dbl(p.get("lon")), lat = dbl(p.get("lat"));
		boolean here = lon != 0 || lat != 0;
		long dist = num(p.get("distance"), 0);
		List<Venue> l = new ArrayList<Venue>();
		for (Venue v : venues) {
			if (key.length() > 0 && !v.name.toLowerCase().contains(key) && !v.address.toLowerCase().contains(key))
				continue;
			if (province.length() > 0 && !province.equals(v.province))
				continue;
			if (city.length() > 0 && !city.equals(v.city) && !city.equals(v.province))
				continue;
			if (area.length() > 0 && !area.equals(v.area))
				continue;
			if (classes.length() > 0 && !"0".equals(classes) && !hasClass(v, classes))
				continue;
			if (activity.length() > 0 && !"0".equals(activity) && !activity.equals(String.valueOf(v.activity)))
				continue;
			if (onlyActivity && v.activity == 0)
				continue;
			if (dist > 0 && here) {
				int d = distance(lon, lat, v.lon, v.lat);
				if (dist > 10000 ? d <= 10000 : d > dist)
					continue;
			}
			l.add(v);
		}
		if (l.isEmpty())
			return reply(-100, "没有找到相关场馆", 0, null);
		sort(l, order != null && order.length() > 0 ? order : "1".equals(p.get("sort")) ? "star" : here ? "near" : "id", lon, lat);
		return reply(0, "成功", l.size(), stores(page(l, p.get("page"), p.get(sizeKey)), base, lon, lat));
	}

	private void sort(List<Venue> l, final String order, final double lon, final double lat) {
		final Map<Long, Double> key = new HashMap<Long, Double>();
		for (Venue v : l)
			key.put(v.id, "new".equals(order) ? (double) -v.id : "hot".equals(order) ? -actsOf(ACT_UP, v.id, null).size()
					: "star".equals(order) ? -star(v) : "near".equals(order) ? distance(lon, lat, v.lon, v.lat) : v.id);
		Collections.sort(l, new Comparator<Venue>() {
			public int compare(Venue a, Venue b) {
				int c = Double.compare(key.get(a.id), key.get(b.id));
				return c != 0 ? c : Long.compare(a.id, b.id);
			}
		});
	}

	/** Page n (1-based; "0" and "1" both the first) of size count (default 20). */
	private static <T> List<T> page(List<T> all, String page, String count) {
		int n = (int) Math.max(1, num(page, 1)), size = (int) num(count, 20);
		if (size <= 0)
			size = 20;
		int from = Math.min(all.size(), (n - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	// ---------------------------------------------------------------- JSON

	private String stores(List<Venue> l, String base, double lon, double lat) {
		StringBuilder sb = new StringBuilder("[");
		for (Venue v : l)
			sb.append(sb.length() > 1 ? "," : "").append(store(v, base, lon, lat));
		return sb.append("]").toString();
	}

	private String store(Venue v, String base, double lon, double lat) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		int ups = actsOf(ACT_UP, v.id, null).size();
		m.put("id", v.id);
		m.put("name", v.name);
		m.put("check", v.check);
		m.put("distance", lon != 0 || lat != 0 ? distance(lon, lat, v.lon, v.lat) : 0);
		m.put("star", star(v));
		m.put("up", ups);
		m.put("icon", base + "/img/store" + v.id + ".png");
		m.put("address", v.address);
		m.put("city", v.city);
		m.put("province", v.province);
		m.put("area", v.area);
		m.put("activityurl", v.activity);
		m.put("totalRank", rank(v, false));
		m.put("localRank", rank(v, true));
		m.put("starCount", starCount(v));
		m.put("jingdu", v.lon);
		m.put("weidu", v.lat);
		m.put("classes", v.classes);
		m.put("type", v.type);
		m.put("phone", v.phone);
		m.put("qq", v.qq);
		m.put("email", v.email);
		m.put("fee", v.fee);
		m.put("textstr", v.text);
		m.put("creatorName", v.creator);
		m.put("evaluatecount", actsOf(ACT_EVALUATE, v.id, null).size());
		m.put("supportcount", ups);
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : m.entrySet()) {
			Object o = e.getValue();
			sb.append(q(e.getKey())).append(":").append(o instanceof String ? q((String) o) : String.valueOf(o)).append(",");
		}
		sb.append("\"albums\":[");
		for (int i = 0; i < v.albums.size(); i++) {
			String a = v.albums.get(i);
			String big = base + "/img/" + a + ".png", sml = v.myIcon != null ? big : base + "/img/" + a + "_s.png";
			sb.append(i > 0 ? "," : "").append("{\"smlurl\":").append(q(sml)).append(",\"bigurl\":").append(q(big)).append("}");
		}
		return sb.append("]}").toString();
	}

	private static String feed(String title, Venue v, String base) {
		return "{\"url\":" + q(base + "/store/detail?id=" + v.id) + ",\"title\":" + q(title) + "}";
	}

	private static String reply(int result, String msg, int total, String payload) {
		return "{\"result\":" + result + ",\"resultmsg\":" + q(msg) + ",\"totalcount\":" + total + (payload != null ? ",\"msg\":" + payload : "")
				+ "}";
	}

	static String q(String s) {
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	// ---------------------------------------------------------------- helpers

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null)
			for (String h : headers)
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith(name + "="))
						return c.substring(name.length() + 1);
				}
		return null;
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- images

	/** An uploaded store photo as sent, else a solid placeholder: colour by name, small for icons and "_s" thumbnails. */
	private void image(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/img/store")) {
			Venue v = venue(num(name.replace("store", "").replace(".png", ""), 0));
			if (v != null && v.myIcon != null) {
				boolean jpeg = v.myIcon.length > 1 && (v.myIcon[0] & 0xff) == 0xff && (v.myIcon[1] & 0xff) == 0xd8;
				send(ex, 200, jpeg ? "image/jpeg" : "image/png", v.myIcon);
				return;
			}
		}
		int[] palette = { 0x3F7FBF, 0x4CAF50, 0xE07B39, 0x8E5CC4, 0xC9A227, 0x2A9D8F, 0xD1495B, 0x5C6B73 };
		int colour = path.startsWith("/media/") ? 0xF28C28 : palette[(name.hashCode() & 0x7fffffff) % palette.length];
		boolean small = name.startsWith("store") || name.contains("_s.");
		send(ex, 200, "image/png", png(small ? 64 : 240, small ? 64 : 160, colour));
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		for (int y = 0; y < h; y++)
			z.write(row);
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ih = new DataOutputStream(ihdr);
		ih.writeInt(w);
		ih.writeInt(h);
		ih.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB, no interlace
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
