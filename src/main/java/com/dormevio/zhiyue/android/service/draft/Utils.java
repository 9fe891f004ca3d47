package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.List;

public class Utils {

	/**
	 * A JSON array of the drafts with the fields of their own classes, as MetaParser.toDraftHistory
	 * reads them back.
	 */
	public static String getJson(List<Draft> drafts) throws IOException {
		try {
			return JsonWriter.writeValue(drafts);
		} catch (JsonFormaterException e) {
			// The writer's format error is rethrown as IOException with its message and cause
			// kept, so getJson declares one checked exception.
			throw new IOException(e.getMessage(), e);
		}
	}
}
