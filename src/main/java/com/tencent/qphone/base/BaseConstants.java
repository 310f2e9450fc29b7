package com.tencent.qphone.base;

/**
 * Names used by BaseServiceHelper. MAIN_SERVICE is the same service as BasicConst.MAIN_SERVICE.
 */
public class BaseConstants {
	public static final String MAIN_SERVICE = BasicConst.MAIN_SERVICE;
	public static final String CMD_REQ_CHECKSIGNATURE = "baseSdk.config.checkSignature";
	public static final String CMD_REQ_SIGNATURE_APPID = "baseSdk.config.signatureAppId";
}
