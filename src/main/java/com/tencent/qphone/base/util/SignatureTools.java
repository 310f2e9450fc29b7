package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.tencent.qphone.base.BasicConst;

/**
 * Looks up the installed sign-in service through the PackageManager.
 */
public class SignatureTools {
	/**
	 * versionCode of the installed service package, or -1 when it is not installed.
	 */
	public static int getBaseSeviceVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(BasicConst.MAIN_SERVICE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * The service that answers the MAIN_SERVICE action in the service package, or null.
	 */
	public static ServiceInfo queryBaseService(Context context) {
		Intent intent = new Intent(BasicConst.MAIN_SERVICE).setPackage(BasicConst.MAIN_SERVICE);
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo;
	}

	/**
	 * First signature of the package that holds the service, as hex, or null when there is none.
	 */
	public static String getBaseServiceSign(Context context, ServiceInfo serviceInfo) {
		try {
			Signature[] signs = context.getPackageManager().getPackageInfo(serviceInfo.packageName, PackageManager.GET_SIGNATURES).signatures;
			return (signs == null || signs.length == 0) ? null : signs[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
