package com.dormevio.zhiyue.android.utils.umeng;

import com.umeng.xp.controller.ExchangeDataService;

/**
 * Holds the app's ad exchange service.
 */
public class UmengAdFetcher {

	/**
	 * One service per instance, returned the same every time.
	 */
	private final ExchangeDataService service = new ExchangeDataService();

	public ExchangeDataService getService() {
		return service;
	}
}
