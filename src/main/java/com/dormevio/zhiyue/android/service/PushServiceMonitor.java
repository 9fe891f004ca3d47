/*
 * Lazily creates one shared PushServiceOperator and forwards to it: execute records or removes
 * this app, and after a normal load it also tries to start the notify service.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.AppContext;

import java.io.IOException;

/**
 * 管理push服务的绑定与启动
 */
public class PushServiceMonitor {

	static PushServiceMonitor instance;

	PushServiceOperator pushServiceOperator;

	/**
	 * Only the first call's appContext is used, and later calls return the stored instance; if the
	 * constructor throws, nothing is stored.
	 */
	public synchronized static PushServiceMonitor getInstance(AppContext appContext) throws IOException {
		PushServiceMonitor instance = null;
		if (PushServiceMonitor.instance != null) {
			instance = PushServiceMonitor.instance;
		} else {
			instance = new PushServiceMonitor(appContext);
			PushServiceMonitor.instance = instance;
		}

		return instance;
	}

	private PushServiceMonitor(AppContext appContext) throws IOException {
		pushServiceOperator = new PushServiceOperator(appContext);
	}

	public void execute(boolean isNormalLoaded) throws IOException {
		if (pushServiceOperator != null) {
			pushServiceOperator.execute(isNormalLoaded);
			
			if(isNormalLoaded){
				startSync();
			}
		}
	}

	public boolean startSync() throws IOException {
		if (pushServiceOperator == null) {
			return false;
		}
		return pushServiceOperator.startService();
	}

}
