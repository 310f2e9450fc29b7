package com.tencent.qphone.base.util;

/**
 * What this SDK needs of the sign-in service: its lowest version and its signature.
 */
public class MulCoreInfo {
	private int version;
	private String sign;

	public MulCoreInfo(int version, String sign) {
		this.version = version;
		this.sign = sign;
	}

	public int getVersion() {
		return version;
	}

	public String getSign() {
		return sign;
	}
}
