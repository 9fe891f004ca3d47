/*
 * Builds one ObjectMapper when the class loads and hands the same instance to every caller,
 * including JsonParser and JsonWriter.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 共享的 ObjectMapper；忽略未知属性，因为有些 bean 的 getter 是推算出来的，没有对应的 setter
 */
public class JsonObjectMapper {

	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Callers share this instance, so reconfiguring it changes every later parse and write in the
	 * app.
	 */
	public static ObjectMapper getObjectMapper() {
		return mapper;
	}
}
