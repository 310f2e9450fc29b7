package com.tencent.qphone.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qphone.base.BasicConst;

import java.io.IOException;

public class PackageUtil {
	/**
	 * Lowest version of the sign-in service this SDK works with.
	 */
	public static final int CORE_VERSION = 1;
	/**
	 * Signature the sign-in service package must carry, as Signature.toCharsString() gives it.
	 */
	public static final String CORE_SIGN = "7369676e2d696e2073657276696365";

	public static MulCoreInfo getMulCoreInfo(Context context) {
		return new MulCoreInfo(CORE_VERSION, CORE_SIGN);
	}

	/**
	 * Opens the store page of the sign-in service so the user can install or update it.
	 */
	public static void updateBaseService(Context context) throws IOException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BasicConst.MAIN_SERVICE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new IOException("no installer for " + BasicConst.MAIN_SERVICE);
		}
	}
}
