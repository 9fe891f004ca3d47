package com.dormevio.zhiyue.android.model.meta.clip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * When a list (a clip id or a feed name, the key) was last refreshed, in milliseconds; 0 never.
 */
public class LastUpdateTime {
	final String key;
	/**
	 * Settable, so one instance can be updated in place after each refresh.
	 */
	long time;

	public LastUpdateTime(String key, long time) {
		this.key = key;
		this.time = time;
	}

	public String getKey() {
		return key;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * The label shown on the list, empty when it was never refreshed.
	 */
	@Override
	public String toString() {
		// A new formatter is made for each call, since SimpleDateFormat keeps state and must not
		// be shared between threads. It prints month-day hour:minute in 24-hour form in the
		// default time zone.
		return time == 0 ? ""
				: "最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
