// Stand-in for Umeng's ad exchange SDK class com.umeng.xp.controller.ExchangeDataService: it sends nothing.
package com.umeng.xp.controller;

import com.umeng.xp.Promoter;

public class ExchangeDataService {

	public void reportImpression(Promoter promoter) {
	}
}
