package com.solnerix.reai.engine;

import com.tencent.qphone.base.util.BaseApplication;

public class MSFAppalication extends BaseApplication{
	
	/**
	 * The id the service helper registers under.
	 */
	@Override
	public int getAppId() {
		return MSFHelper.APPID;
	}
}
