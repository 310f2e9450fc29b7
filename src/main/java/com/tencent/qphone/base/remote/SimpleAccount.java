/*
 * An account identified only by its uin, made Parcelable so it can be sent to the sign-in service.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account known to the sign-in service, sent with baseSdk.auth.setSimpleUser.
 */
public class SimpleAccount implements Parcelable {
	private String uin;

	public SimpleAccount(String uin) {
		this.uin = uin;
	}

	public String getUin() {
		return uin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
	}

	public static final Parcelable.Creator<SimpleAccount> CREATOR = new Parcelable.Creator<SimpleAccount>() {
		public SimpleAccount createFromParcel(Parcel in) {
			// Only the uin is written, so reading one string back rebuilds the whole object; a
			// null uin comes back as null.
			return new SimpleAccount(in.readString());
		}

		public SimpleAccount[] newArray(int size) {
			return new SimpleAccount[size];
		}
	};
}
