package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 同步取位置: the newest last known fix as "latitude,longitude", or null.
 */
public class LocationDetecter {

	private final LocationManager locationManager;

	public LocationDetecter(LocationManager locationManager, Context context) {
		this.locationManager = locationManager;
	}

	/**
	 * gpsOnly: true reads the GPS provider alone, false every enabled provider.
	 */
	public String detect(boolean gpsOnly) {
		Location l = newestFix(locationManager, gpsOnly);
		return l == null ? null : l.getLatitude() + "," + l.getLongitude();
	}

	static Location newestFix(LocationManager locationManager, boolean gpsOnly) {
		Location best = null;
		// Only enabled providers are read, so gpsOnly with GPS disabled yields null.
		for (String provider : locationManager.getProviders(true)) {
			if (gpsOnly && !LocationManager.GPS_PROVIDER.equals(provider))
				continue;
			Location l = locationManager.getLastKnownLocation(provider);
			// The fix with the latest timestamp wins, whatever its accuracy.
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}
}
