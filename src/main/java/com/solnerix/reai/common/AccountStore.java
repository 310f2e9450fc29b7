/*
 * Loads the accounts saved on this device from a JSON array stored under one key of a private
 * SharedPreferences file and keeps them in that order, so index 0 is what peek returns. Call open
 * before peek, search or searchV2: until then, or after a parse error, the list is empty. The
 * byte-array fields are stored as single-line base64 text, which bytes decodes. AccountInfo holds
 * one entry, and open never fills its two input fields; only their setters or copy set them.
 */
package com.solnerix.reai.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ accounts used on this device, last used first, kept in the app's SharedPreferences.
 */
public class AccountStore {

	/**
	 * The preferences file name and the key whose value holds the whole account list as one JSON
	 * array string.
	 */
	private static final String PREFS = "accounts";
	private static final String KEY_LIST = "list";

	/**
	 * The preferences are fetched through this context on each call, never cached.
	 */
	private final Context mContext;
	/**
	 * In-memory copy of the stored list, rebuilt from scratch by each open.
	 */
	private final List<AccountInfo> mAccounts = new ArrayList<AccountInfo>();

	public AccountStore(Context context) {
		mContext = context;
	}

	/** Loads the stored accounts. */
	public void open() {
		// Clearing first lets a second open replace the list instead of appending duplicates to
		// it.
		mAccounts.clear();
		// Null means nothing was ever stored, and the list stays empty.
		String json = prefs().getString(KEY_LIST, null);
		if (json == null)
			return;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AccountInfo ai = new AccountInfo();
				// A missing name gives null, and search skips null names, so such an entry can be
				// reached only by index or peek.
				ai.name = o.optString("name", null);
				ai.savedPwd = o.optBoolean("savedPwd");
				ai.autoLogin = o.optBoolean("autoLogin");
				// A missing value reads as 0, and the cast keeps only the low 8 bits, so a stored
				// 300 becomes 44.
				ai.pwdLength = (byte) o.optInt("pwdLength");
				// A missing key gives a null array, not an empty one.
				ai.succeedPwd = bytes(o.optString("succeedPwd", null));
				ai.succeedPwdOne = bytes(o.optString("succeedPwdOne", null));
				mAccounts.add(ai);
			}
		} catch (JSONException e) {
			// Drops entries parsed before the bad one, so a failure at the third element leaves no
			// partial list of two.
			mAccounts.clear();
		}
	}

	/** The last used account, or null when there is none. */
	public AccountInfo peek() {
		// Only reads the first entry; the list is not changed.
		return mAccounts.isEmpty() ? null : mAccounts.get(0);
	}

	/** Index of the account with that name, or -1. */
	public int search(String name) {
		// Linear scan in which the first match wins if two entries share a name.
		for (int i = 0; i < mAccounts.size(); i++) {
			// A null argument never matches, because equals(null) is false, so it yields -1.
			if (mAccounts.get(i).name != null && mAccounts.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	/** The stored account itself, or null. */
	public AccountInfo searchV2(String name) {
		int idx = search(name);
		// Returns the live entry, so changes to it show in the list that peek and later lookups
		// see.
		return idx < 0 ? null : mAccounts.get(idx);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static byte[] bytes(String s) {
		// NO_WRAP matches the one-line base64 form the values are kept in; null passes through as
		// null.
		return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
	}

	/**
	 * One account entry; open fills the stored fields, while the two input arrays are set only by
	 * their setters or copy.
	 */
	public static class AccountInfo {
		private String name;
		private boolean savedPwd;
		private boolean autoLogin;
		private byte pwdLength;
		private byte[] succeedPwd;
		private byte[] succeedPwdOne;
		private byte[] inputPwd;
		private byte[] inputPwdOne;

		public AccountInfo() {
		}

		/** Takes every value of other; a null other changes nothing. */
		public void copy(AccountInfo other) {
			// Arrays are assigned, not cloned, so after copy both objects share the same byte
			// arrays.
			if (other == null)
				return;
			name = other.name;
			savedPwd = other.savedPwd;
			autoLogin = other.autoLogin;
			pwdLength = other.pwdLength;
			succeedPwd = other.succeedPwd;
			succeedPwdOne = other.succeedPwdOne;
			inputPwd = other.inputPwd;
			inputPwdOne = other.inputPwdOne;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isSavedPwd() {
			return savedPwd;
		}

		public void setSavedPwd(boolean savedPwd) {
			this.savedPwd = savedPwd;
		}

		public boolean isAutoLogin() {
			return autoLogin;
		}

		public void setAutoLogin(boolean autoLogin) {
			this.autoLogin = autoLogin;
		}

		public byte getPwdLength() {
			return pwdLength;
		}

		public void setPwdLength(byte pwdLength) {
			this.pwdLength = pwdLength;
		}

		public byte[] getSucceedPwd() {
			return succeedPwd;
		}

		public void setSucceedPwd(byte[] succeedPwd) {
			this.succeedPwd = succeedPwd;
		}

		public void setSucceedPwdOne(byte[] succeedPwdOne) {
			this.succeedPwdOne = succeedPwdOne;
		}

		public byte[] getInputPwd() {
			return inputPwd;
		}

		public void setInputPwd(byte[] inputPwd) {
			this.inputPwd = inputPwd;
		}

		public byte[] getInputPwdOne() {
			return inputPwdOne;
		}

		public void setInputPwdOne(byte[] inputPwdOne) {
			this.inputPwdOne = inputPwdOne;
		}
	}
}
