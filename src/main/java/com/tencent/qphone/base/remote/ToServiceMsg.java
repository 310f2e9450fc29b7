/*
 * A request to the sign-in service, sent through IBaseService. It carries its target, command,
 * extras, an optional byte buffer and an optional reply listener. writeToParcel and the Parcel
 * constructor must keep the same field order, with the listener binder last.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request to the sign-in service. The timeout stays -1 until set, and every message gets its own
 * request id. Replies to an asynchronous send go to actionListener.
 */
public class ToServiceMsg implements Parcelable {
	/**
	 * Shared by every message built in this process, so ids start at 1 and are unique here even
	 * across threads. A message rebuilt from a Parcel keeps the sender's id instead of taking a
	 * new one.
	 */
	private static AtomicInteger requestIds = new AtomicInteger();

	public String serviceName;
	public String serviceCmd;
	public Bundle extraData = new Bundle();
	public IBaseActionListener actionListener;
	private String uin;
	private int appId;
	private int requestId;
	/**
	 * A timeout of -1 means setTimeout was never called.
	 */
	private long timeout = -1;
	private byte[] wupBuffer;

	public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
		this.serviceName = serviceName;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
		this.requestId = requestIds.incrementAndGet();
	}

	private ToServiceMsg(Parcel in) {
		serviceName = in.readString();
		uin = in.readString();
		serviceCmd = in.readString();
		appId = in.readInt();
		requestId = in.readInt();
		timeout = in.readLong();
		extraData = in.readBundle(ToServiceMsg.class.getClassLoader());
		// createByteArray gives null when writeByteArray was given null, so a message without a
		// buffer stays without one.
		wupBuffer = in.createByteArray();
		// A listener in another process comes back as a Proxy. A null binder gives a null listener
		// through asInterface.
		actionListener = IBaseActionListener.Stub.asInterface(in.readStrongBinder());
	}

	public Bundle getExtraData() {
		return extraData;
	}

	public String getUin() {
		return uin;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getRequestId() {
		return requestId;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public void putWupBuffer(byte[] buffer) {
		this.wupBuffer = buffer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceName);
		dest.writeString(uin);
		dest.writeString(serviceCmd);
		dest.writeInt(appId);
		dest.writeInt(requestId);
		dest.writeLong(timeout);
		dest.writeBundle(extraData);
		dest.writeByteArray(wupBuffer);
		// Only the binder is sent, not the listener object, which lets the receiver call back into
		// this process.
		dest.writeStrongBinder(actionListener == null ? null : actionListener.asBinder());
	}

	public static final Parcelable.Creator<ToServiceMsg> CREATOR = new Parcelable.Creator<ToServiceMsg>() {
		public ToServiceMsg createFromParcel(Parcel in) {
			return new ToServiceMsg(in);
		}

		public ToServiceMsg[] newArray(int size) {
			return new ToServiceMsg[size];
		}
	};
}
