package com.solnerix.reai.engine;

import com.tencent.qphone.base.util.BaseApplication;

public class MSFAppalication extends BaseApplication{
	
	/**
	 * Must equal MSFHelper.APPID, the id the service helper registers under.
	 */
	@Override
	public int getAppId() {
		return 537032189;
	}
}
