/*
 * Carries one reply from the sign-in service between processes. The public constructor sets who
 * and what the reply is for, setMsgResult and addAttribute fill in the outcome, and writeToParcel
 * with the private Parcel constructor, reached through CREATOR, moves it across. Both must keep
 * the same field order: serviceCmd, appId, requestId, uin, resultCode, businessFailCode,
 * businessFailMsg, extraData, attributes. A shift in one side misreads every later field.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A reply from the sign-in service. Result 1000 means success. Attributes carry the reply's data
 * by name; getAttribute gives null for a name that is not there.
 */
public class FromServiceMsg implements Parcelable {
	public String serviceCmd;
	public Bundle extraData = new Bundle();
	private int appId;
	private int requestId;
	private String uin;
	private int resultCode;
	private int businessFailCode;
	private String businessFailMsg;
	/**
	 * Values put here must be types Parcel.writeMap can write, or writeToParcel throws when the
	 * reply is sent.
	 */
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	public FromServiceMsg(int appId, int requestId, String uin, String serviceCmd) {
		this.appId = appId;
		this.requestId = requestId;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	/**
	 * readHashMap returns a raw HashMap, so assigning it to the typed field needs the unchecked
	 * suppression.
	 */
	@SuppressWarnings("unchecked")
	private FromServiceMsg(Parcel in) {
		serviceCmd = in.readString();
		appId = in.readInt();
		requestId = in.readInt();
		uin = in.readString();
		resultCode = in.readInt();
		businessFailCode = in.readInt();
		businessFailMsg = in.readString();
		extraData = in.readBundle(FromServiceMsg.class.getClassLoader());
		// The class's own loader is passed so that Parcelable values inside the map can be rebuilt
		// on this side.
		attributes = in.readHashMap(FromServiceMsg.class.getClassLoader());
	}

	public void setMsgResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isSuccess() {
		// Any other code counts as failure, including 0, which a reply keeps when setMsgResult was
		// never called.
		return resultCode == 1000;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public String getUin() {
		return uin;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public int getBusinessFailCode() {
		return businessFailCode;
	}

	public String getBusinessFailMsg() {
		return businessFailMsg;
	}

	@Override
	public String toString() {
		return "FromServiceMsg appId:" + appId + " requestId:" + requestId + " uin:" + uin
				+ " serviceCmd:" + serviceCmd + " resultCode:" + resultCode
				+ " businessFailCode:" + businessFailCode + " businessFailMsg:" + businessFailMsg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Written in exactly the order the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceCmd);
		dest.writeInt(appId);
		dest.writeInt(requestId);
		dest.writeString(uin);
		dest.writeInt(resultCode);
		dest.writeInt(businessFailCode);
		dest.writeString(businessFailMsg);
		dest.writeBundle(extraData);
		// The map goes last, matching the final read in the Parcel constructor.
		dest.writeMap(attributes);
	}

	public static final Parcelable.Creator<FromServiceMsg> CREATOR = new Parcelable.Creator<FromServiceMsg>() {
		public FromServiceMsg createFromParcel(Parcel in) {
			return new FromServiceMsg(in);
		}

		public FromServiceMsg[] newArray(int size) {
			return new FromServiceMsg[size];
		}
	};
}
