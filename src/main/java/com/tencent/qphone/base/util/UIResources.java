package com.tencent.qphone.base.util;

import android.content.Context;

/**
 * Holds the application whose resources the SDK's own screens would use.
 */
public class UIResources {
	Context context;

	public UIResources(Context context) {
		this.context = context;
	}
}
