/*
 * Holds a timestamp map and a count map, both keyed by string, plus contribution and user-message
 * summaries. clipModified compares this instance's time map with an older instance's map and
 * returns only the entries that changed. getCount turns text values in the count map into ints,
 * with a fallback when a value is missing or not a number.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppCounts {
	Map<String, String> time;
	Map<String, String> count;
	MyFeedback contrib;
	UserMessageCount user;

	/**
	 * 结合当前存在的局部时间对象，剪裁局部时间，这样能找出最新的
	 */
	public Map<String, String> clipModified(AppCounts theOld) {
		// The result stays null when theOld is this instance, or when either time map is null, so
		// callers must check for null rather than expect an empty map.
		Map<String, String> clipedTime = null;
		if (theOld != this) {
			Map<String, String> oldTime = theOld.getTime();
			if (oldTime != null && time != null) {
				clipedTime = new HashMap<String, String>(time.size());
				Set<Map.Entry<String, String>> entrySet = oldTime.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String oldValue = entry.getValue();
					String value = time.get(key);
					// Only keys in the old map are checked, so keys that exist only in the new map
					// are never returned. A new value of "0", or one equal to the old value, is
					// dropped. Example: old {a:"5", b:"3"} and new {a:"7", b:"3"} give {a:"7"}.
					if (value != null
							&& !StringUtils.equals(value, "0")
							&& !StringUtils.equals(oldValue, value)) {
						clipedTime.put(key, value);
					}
				}
			}
		}
		return clipedTime;
	}

	public Map<String, String> getTime() {
		return time;
	}

	public void setTime(Map<String, String> time) {
		this.time = time;
	}

	public Map<String, String> getCount() {
		return count;
	}

	public void setCount(Map<String, String> count) {
		this.count = count;
	}

	public void setContrib(MyFeedback contrib) {
		this.contrib = contrib;
	}

	private static final String mpNew_att = "mpNew";

	public int getMpNewCount() {
		return getCount(mpNew_att, 0);
	}

	private int getCount(String countKey, int init) {
		if (count != null) {
			String newCountStr = count.get(countKey);
			if (StringUtils.isNotBlank(newCountStr)) {
				try {
					// A value that does not parse, such as "abc", leaves init as it was, so
					// getMpNewCount returns 0 for it.
					init = Integer.parseInt(newCountStr);
				} catch (Exception e) {}
			}
		}
		return init;
	}

	public MyFeedback getContrib() {
		return contrib;
	}

	public int getContribNewCount() {
		// A null contrib counts as zero new contributions.
		return contrib == null ? 0 : contrib.getContribCount();
	}

	public UserMessageCount getUser() {
		return user;
	}

	public void setUser(UserMessageCount user) {
		this.user = user;
	}
}
