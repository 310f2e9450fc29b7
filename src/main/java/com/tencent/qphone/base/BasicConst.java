package com.tencent.qphone.base;

/**
 * The sign-in service the SDK talks to. One name serves as the service app's package, as the
 * action of its service intent and as the serviceName of every message.
 */
public class BasicConst {
	public static final String MAIN_SERVICE = "com.tencent.qphone.base.service";
}
