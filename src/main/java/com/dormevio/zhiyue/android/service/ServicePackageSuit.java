package com.dormevio.zhiyue.android.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The apps bound to the shared push service, by app id. Only an app whose version code is at least
 * maxVersionCode starts the service. Stored as JSON by ServiceUtils.
 */
public class ServicePackageSuit {

	public static class PackageItem {
		public String pkg;
		public String appName;
		public int versionCode;
	}

	/**
	 * Recomputed on every change; 0 when no app is registered.
	 */
	final AtomicInteger maxVersionCode = new AtomicInteger();
	Map<String, PackageItem> packages = new HashMap<String, PackageItem>();

	/**
	 * The live map: changes made through it do not update maxVersionCode.
	 */
	public Map<String, PackageItem> getPackages() {
		return packages;
	}

	public void setPackages(Map<String, PackageItem> packages) {
		this.packages = packages;
		// A map set by the JSON parser refreshes the maximum as well.
		resetMax();
	}

	public synchronized void put(String appId, String pkg, String appName, int versionCode) {
		PackageItem item = new PackageItem();
		item.pkg = pkg;
		item.appName = appName;
		item.versionCode = versionCode;
		packages.put(appId, item);
		resetMax();
	}

	public synchronized void remove(String appId) {
		packages.remove(appId);
		resetMax();
	}

	public int size() {
		return packages.size();
	}

	public boolean containAppId(String appId) {
		return packages.containsKey(appId);
	}

	private void resetMax() {
		// Starts at 0, so negative version codes never raise it.
		int max = 0;
		for (PackageItem item : packages.values())
			max = Math.max(max, item.versionCode);
		maxVersionCode.set(max);
	}
}
