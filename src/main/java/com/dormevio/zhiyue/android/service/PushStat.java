package com.dormevio.zhiyue.android.service;

/**
 * Whether this app wants the push service: READY when push is on in the app parameters and the
 * user receives notifications.
 */
public enum PushStat {
	/**
	 * Any case other than push on and notifications received is NOT_NEED.
	 */
	NOT_NEED, READY
}
