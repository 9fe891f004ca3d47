/*
 * Binds the content-provider template to one key of a FileStorage. The template's store and read
 * steps go to that key. Its parse step turns the stored or fetched JSON into an instance of clazz.
 * UserFeedProvider's anonymous subclass adds only the network fetch.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FileStorage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;

/**
 * Content kept under one key of a FileStorage and parsed as one class; subclasses give the request.
 */
abstract class StoredContent<T> extends ContentProviderTemplateMethod<T> {
	private final FileStorage storage;
	private final String key;
	private final Class<T> clazz;

	StoredContent(SystemManagers systemManagers, FileStorage storage, String key, Class<T> clazz) {
		super(systemManagers);
		this.storage = storage;
		this.key = key;
		this.clazz = clazz;
	}

	@Override
	protected T parseContent(String content) throws DataParserException {
		// Parsing always targets the class passed in, so one instance yields only one result type.
		return JsonParser.getValueEx(content, clazz);
	}

	@Override
	protected void storeContent(String content) throws IOException {
		storage.store(key, content);
	}

	@Override
	protected String readContentFromStore() throws IOException {
		return storage.read(key);
	}

	@Override
	protected String getFileType() {
		// The storage key also serves as the file type that the template reports.
		return key;
	}
}
