/*
 * Every public method ends in read, which builds a Jackson JavaType from a class, a TypeReference
 * or a List of a class. It then parses with the shared mapper, or with one the caller passes in.
 * Blank input gives null instead of an error, and Jackson processing errors become
 * DataParserException with the same message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * 把 JSON 解析成对象；空白内容解析为 null
 */
public class JsonParser {

	public <T> T getValue(String json, Class<T> clazz) throws DataParserException {
		return getValueEx(json, clazz);
	}

	public <T> List<T> getArray(String json, Class<T> clazz) throws DataParserException {
		return getArrayEx(json, clazz);
	}

	public <T> T getValue(String json, TypeReference<T> type) throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		return read(mapper, json, mapper.getTypeFactory().constructType(type));
	}

	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, clazz);
	}

	public static <T> List<T> getArrayEx(String json, Class<T> clazz) throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		// constructCollectionType gives List<clazz>, so each element binds to clazz rather than to
		// a generic map.
		return read(mapper, json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
	}

	/**
	 * Lets a caller parse with a differently configured mapper; the blank check still applies.
	 */
	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> clazz) throws DataParserException {
		return read(mapper, json, mapper.getTypeFactory().constructType(clazz));
	}

	private static <T> T read(ObjectMapper mapper, String json, JavaType type) throws DataParserException {
		// The blank check runs first, so empty or whitespace-only text never reaches Jackson.
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new DataParserException(e.getMessage(), e);
		}
	}
}
