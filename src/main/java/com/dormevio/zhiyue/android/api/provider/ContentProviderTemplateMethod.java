/*
 * Subclasses supply the steps: fetching text from the network, parsing it, storing it and reading
 * it back. execute fixes their order for each ExcuteType. Network reads first check
 * systemManagers.netWorkable and throw NetworkUnusableException when it is false. Blank text from
 * either side yields null and never reaches parseContent.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Reads content from the local store, the network or both, in the order the ExcuteType names,
 * parses it, and stores what the network returned (after a successful parse).
 */
public abstract class ContentProviderTemplateMethod<T> {
	private static final String TAG = "ContentProviderTemplateMethod";

	public static enum ExcuteType {
		/** 只读本地 */
		LOCAL,
		/** 先读本地，没有再请求网络 */
		LOCAL_FIRST,
		/** 请求网络并存储 */
		REMOTE,
		/** 先请求网络并存储，失败再读本地 */
		REMOTE_FIRST,
		/** 只请求网络，不读也不写本地 */
		REMOTE_ONLY,
		/** 内存中的数据；这里同 LOCAL */
		MEMORY
	}

	private final SystemManagers systemManagers;

	public ContentProviderTemplateMethod(SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
	}

	protected abstract String getContentFromInternet() throws HttpException;

	protected abstract T parseContent(String content) throws DataParserException;

	protected abstract void storeContent(String content) throws IOException;

	protected abstract String readContentFromStore() throws IOException;

	/**
	 * Used only in the debug log line of execute.
	 */
	protected abstract String getFileType();

	/**
	 * Hook that also receives the parsed value; by default it ignores that value and stores the
	 * raw text.
	 */
	protected void storeContent(String content, T parsed) throws IOException {
		storeContent(content);
	}

	public T execute(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		Log.d(TAG, "execute " + type + " " + getFileType());
		switch (type) {
		case LOCAL:
		case MEMORY:
			return readLocal();
		case LOCAL_FIRST:
			T local = null;
			try {
				// Only a DataParserException is swallowed here; an IOException from the store
				// still propagates.
				local = readLocal();
			} catch (DataParserException e) {
				// 本地内容损坏时改从网络读取
			}
			// Example: an empty store gives blank text, readLocal returns null, and the network is
			// read and its text stored.
			return local != null ? local : readRemote(true);
		case REMOTE_FIRST:
			// A DataParserException from the network is not caught, so only connection failures
			// fall back to the store.
			try {
				return readRemote(true);
			} catch (HttpException | NetworkUnusableException e) {
				T t = readLocal();
				// With no usable local copy, the original network error is rethrown instead of
				// returning null.
				if (t == null)
					throw e;
				return t;
			}
		case REMOTE_ONLY:
			return readRemote(false);
		default:
			return readRemote(true);
		}
	}

	private T readLocal() throws IOException, DataParserException {
		String content = readContentFromStore();
		return StringUtils.isBlank(content) ? null : parseContent(content);
	}

	private T readRemote(boolean store) throws HttpException, NetworkUnusableException, DataParserException,
			IOException {
		if (!systemManagers.netWorkable())
			throw new NetworkUnusableException("网络不可用");
		String content = getContentFromInternet();
		if (StringUtils.isBlank(content))
			return null;
		T parsed = parseContent(content);
		// A null parse result is never stored.
		if (store && parsed != null)
			storeContent(content, parsed);
		return parsed;
	}
}
