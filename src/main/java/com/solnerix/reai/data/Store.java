/*
 * Holds one place's record: identity, review state, rating, ranks, location, contact details, fee
 * and description, plus lists of evaluations, supports and album images. Every field except the
 * Bitmap icon is set in one call by the 30-argument reset. Both the no-argument constructor and
 * the copy constructor go through reset, so a new instance has id -1 and zero or null elsewhere.
 * The *Desc and *Name getters turn stored codes into display strings, and the activity URL is
 * built from a template.
 */
package com.solnerix.reai.data;

import android.graphics.Bitmap;

import com.solnerix.reai.common.Util;

import java.util.List;

public class Store {
	private String creatorName;
	private long evaluatecount;
	private long supportcount;
	/**
	 * Decoded icon image; no reset touches it, so an instance built with Store(Store) starts with
	 * it null and reset() leaves an existing one in place.
	 */
	private Bitmap mMyIcon;
	/**
	 * -1 marks a record with no id, and reset() puts it back.
	 */
	private long id = -1;
	private String name;
	/**
	 * Review state code read by getCheckDesc and getIsChecked: 2 and 3 count as reviewed, 4 as
	 * rejected, anything else as not reviewed.
	 */
	private int check;
	private int distance;
	private float star;
	private long up;
	private String icon;
	private String address;
	private String city;
	private String province;
	private String activityurl;
	private long totalRank;
	private long localRank;
	private long starCount;
	private double jingdu;
	private double weidu;
	/**
	 * Numeric id kept as text; getClassesName parses it.
	 */
	private String classes;
	/**
	 * Code string scanned for the characters 1 and 2 by getTypeDesc.
	 */
	private String type;
	private String phone;
	private long qq;
	private String email;
	/**
	 * Numeric id kept as text; getFeeDesc parses it.
	 */
	private String fee;
	private String textstr;
	private String area;
	private List<Evaluate> evaluates;
	private List<Support> support;
	private List<ImageUrl> albums;
	/**
	 * Host comes from the reai.server system property, read once at class load, else a built-in
	 * default; {1} is the token setActivityurl replaces with an activity id.
	 */
	private static final String ACTIVITY_URL_PROX = System.getProperty("reai.server", "http://appmedia.qq.com") + "/media/361everywhere/images/activity/android/{1}.png";


	public Store() {
		reset();
	}


	public Store(Store store) {
		reset(store);
	}


	public void reset() {
		// Clears every field reset covers: id back to -1, numbers to 0, strings and lists to null.
		reset(-1, null, 0, 0, 0, 0, null, null, null, null, null, null, 0, 0, 0, 0, 0, null, null, null, 0, null, null, null, null, 0, 0,
				null, null, null);
	}


	public void reset(Store store) {
		// Copies field by field, so the three lists are shared by reference and a change to one
		// shows in both instances. Arguments are positional and must follow the parameter order,
		// where area comes after province.
		reset(store.id, store.name, store.check, store.distance, store.star, store.up, store.icon, store.address, store.city, store.province,
				store.area, store.activityurl, store.totalRank, store.localRank, store.starCount, store.jingdu, store.weidu, store.classes,
				store.type, store.phone, store.qq, store.email, store.fee, store.textstr, store.creatorName, store.evaluatecount,
				store.supportcount, store.evaluates, store.support, store.albums);
	}


	public void reset(long _id, String _name, int _check, int _distance, float _star, long _up, String _icon, String _address, String _city,
			String _province, String _area, String _activityurl, long _totalRank, long _localRank, long _starCount, double _jingdu,
			double _weidu, String _classes, String _type, String _phone, long _qq, String _email, String _fee, String _textstr,
			String _creatorName, long _evaluatecount, long _supportcount, List<Evaluate> _evaluates, List<Support> _support,
			List<ImageUrl> _albums) {
		id = _id;
		name = _name;
		check = _check;
		distance = _distance;
		star = _star;
		up = _up;
		icon = _icon;
		address = _address;
		city = _city;
		province = _province;
		area = _area;
		activityurl = _activityurl;
		totalRank = _totalRank;
		localRank = _localRank;
		starCount = _starCount;
		jingdu = _jingdu;
		weidu = _weidu;
		classes = _classes;
		type = _type;
		phone = _phone;
		qq = _qq;
		email = _email;
		fee = _fee;
		textstr = _textstr;
		creatorName = _creatorName;
		evaluatecount = _evaluatecount;
		supportcount = _supportcount;
		// Lists are stored as given, null included.
		evaluates = _evaluates;
		support = _support;
		albums = _albums;
	}


	public List<Evaluate> getEvaluates() {
		return evaluates;
	}


	public void setEvaluates(List<Evaluate> evaluates) {
		this.evaluates = evaluates;
	}


	public List<Support> getSupport() {
		return support;
	}


	public void setSupport(List<Support> support) {
		this.support = support;
	}


	public List<ImageUrl> getAlbums() {
		return albums;
	}


	public void setAlbums(List<ImageUrl> albums) {
		this.albums = albums;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setMyIcon(Bitmap mIcon) {
		mMyIcon = mIcon;
	}


	public Bitmap getMyIcon() {
		return mMyIcon;
	}


	public int getCheck() {
		return check;
	}


	public String getCheckDesc() {
		// Example: check 3 yields 已审核 (reviewed) while getIsChecked returns false, since that
		// accepts only 2; check 0 yields 未审核 (not reviewed).
		if (check == 2 || check == 3) {
			return "已审核";
		} else if (check == 4) {
			return "审核未通过";
		} else {
			return "未审核";
		}
	}


	public boolean getIsChecked() {
		return check == 2;
	}


	public void setCheck(int check) {
		this.check = check;
	}


	public int getDistance() {
		return distance;
	}


	public void setDistance(int distance) {
		this.distance = distance;
	}


	public float getStar() {
		return star;
	}


	public void setStar(float star) {
		this.star = star;
	}


	public long getUp() {
		return up;
	}


	public void setUp(long up) {
		this.up = up;
	}


	public String getIcon() {
		return icon;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getProvince() {
		return province;
	}


	public void setProvince(String province) {
		this.province = province;
	}


	public String getActivityurl() {
		return activityurl;
	}


	public String getArea() {
		return area;
	}


	public void setArea(String area) {
		this.area = area;
	}


	public void setActivityurl(int activityId) {
		// Util.replace gets a fresh buffer of the template, the token {1} and the decimal text of
		// activityId, e.g. "42" for 42; its result becomes activityurl. reset, by contrast, stores
		// a ready string.
		activityurl = Util.replace(new StringBuffer(ACTIVITY_URL_PROX), "{1}", String.valueOf(activityId)).toString();
	}


	public long getTotalRank() {
		return totalRank;
	}


	public void setTotalRank(long totalRank) {
		this.totalRank = totalRank;
	}


	public long getLocalRank() {
		return localRank;
	}


	public void setLocalRank(long localRank) {
		this.localRank = localRank;
	}


	public long getStarCount() {
		return starCount;
	}


	public void setStarCount(long starCount) {
		this.starCount = starCount;
	}


	public double getJingdu() {
		return jingdu;
	}


	public void setJingdu(double jingdu) {
		this.jingdu = jingdu;
	}


	public double getWeidu() {
		return weidu;
	}


	public void setWeidu(double weidu) {
		this.weidu = weidu;
	}


	public String getClasses() {
		return classes;
	}


	public void setClasses(String classes) {
		this.classes = classes;
	}


	public String getType() {
		return type;
	}


	public String getTypeDesc() {
		String result = "";

		// Digits are found by substring search: "12" or "21" gives 室内|室外 (indoor|outdoor), "2"
		// gives 室外 only, and null or a code with neither digit gives an empty string.
		if (type != null) {
			if (type.indexOf("1") != -1) {
				result = "室内";
			}

			if (type.indexOf("2") != -1) {
				if (result.length() == 0) {
					result = "室外";
				} else {
					result += "|室外";
				}
			}
		}

		return result;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getClassesName() {
		String result = "";

		try {
			// A null or non-numeric classes makes parseInt throw; that and any exception from the
			// lookup are swallowed and the empty string is returned.
			result = SportClass.getSportNameById(Integer.parseInt(classes));
		} catch (Exception ex) {
		}

		return result;
	}


	public long getQq() {
		return qq;
	}


	public void setQq(long qq) {
		this.qq = qq;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getFee() {
		return fee;
	}


	public String getFeeDesc() {
		String result = "";

		try {
			// Same pattern as getClassesName: a null or unparsable fee yields an empty string.
			result = FeeType.getFeeNameById(Integer.parseInt(fee));
		} catch (Exception ex) {
		}

		return result;
	}


	public void setFee(String fee) {
		this.fee = fee;
	}


	public String getTextstr() {
		return textstr;
	}


	public void setTextstr(String textstr) {
		this.textstr = textstr;
	}


	public String getCreatorName() {
		return creatorName;
	}


	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}


	public long getEvaluatecount() {
		return evaluatecount;
	}


	public void setEvaluatecount(long evaluatecount) {
		this.evaluatecount = evaluatecount;
	}


	public long getSupportcount() {
		return supportcount;
	}


	public void setSupportcount(long supportcount) {
		this.supportcount = supportcount;
	}
}
