/*
 * getLocation first cancels any earlier request, then registers one listener on every enabled
 * provider and schedules the timeout Runnable. When a fix or the timeout comes first, it calls
 * destory to unregister and unschedule both, then reports to result.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 定位: listens to every enabled provider for the first fix; after TIMEOUT the newest last known
 * fix (or null) is reported instead. Results arrive on the main thread.
 */
public class UserLocationDetector {

	private static final long TIMEOUT = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	/**
	 * This is replaced on each getLocation call, so only the latest caller is notified.
	 */
	private LocationResult result;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			destory();
			result.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			destory();
			// Falls back to the newest last known fix of any enabled provider, which is null when
			// none is cached.
			result.gotLocation(LocationDetecter.newestFix(locationManager, false));
		}
	};

	public void getLocation(Context context, LocationResult result) {
		destory();
		this.result = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true))
			locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		handler.postDelayed(timeout, TIMEOUT);
	}

	public void destory() {
		handler.removeCallbacks(timeout);
		if (locationManager != null)
			locationManager.removeUpdates(listener);
	}
}
