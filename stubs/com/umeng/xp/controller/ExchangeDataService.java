// Stand-in for Umeng's ad exchange SDK class com.umeng.xp.controller.ExchangeDataService: it sends nothing.
package com.umeng.xp.controller;

import android.content.Context;

import com.umeng.xp.Promoter;

import java.util.ArrayList;
import java.util.List;

public class ExchangeDataService {

	public interface ExchangeDataRequestListener {
		void dataReceived(int status, List<Promoter> promoters);
	}

	/**
	 * Does nothing here, while the SDK reports the impression.
	 */
	public void reportImpression(Promoter promoter) {
	}

	/** The stand-in has no ads: the listener gets an empty list at once. */
	public void requestDataAsyn(Context context, ExchangeDataRequestListener listener) {
		listener.dataReceived(0, new ArrayList<Promoter>());
	}
}
