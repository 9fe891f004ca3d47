package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The community messages to the current user, loaded page by page.
 */
public class ContribMessageManager extends PagedList<ContribMessageBvo> {

	final ZhiyueApi api;

	public ContribMessageManager(ZhiyueApi api) {
		this.api = api;
	}

	public List<ContribMessageBvo> getContribMessage() {
		// The live list, not a copy, so it can change after the lock is released. It is null
		// before the first page.
		return items();
	}

	/**
	 * Empties the list here only; the server is not told.
	 */
	public void clear() {
		try {
			// Swaps in a new list, so a list handed out earlier keeps its contents. The cursor is
			// kept, so a later queryMore still asks for the page after the old one.
			rwLocker.writeLock().lock();
			items = new ArrayList<ContribMessageBvo>();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Replaces the list with the first page and returns it; a null response returns null and keeps
	 * the old list.
	 */
	public List<ContribMessageBvo> queryNewContribMessage(ContentProviderTemplateMethod.ExcuteType type,
			String offset, String size, String since, String isNew)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		try {
			// Held across the request so two loads cannot interleave, and readers wait meanwhile.
			rwLocker.writeLock().lock();
			ContribMessageListBvo bvo = api.getContribMessage(type, offset, size, since, isNew);
			return bvo == null ? null : reset(bvo.getItems(), bvo.getNext());
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Appends the next page and returns the number of added messages; -1 when nothing is loaded
	 * or the cursor is "-1".
	 */
	public int queryMoreContribMessage(String size, String isNew)
			throws NetworkUnusableException, IOException, DataParserException, HttpException {
		try {
			rwLocker.writeLock().lock();
			// -1 tells "cannot load" apart from 0, which means an empty or null page.
			if (!canLoadMore())
				return -1;
			ContribMessageListBvo bvo = api.getContribMessage(
					ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next, size, null, isNew);
			// A null response counts as 0 added and leaves the cursor as it was.
			return bvo == null ? 0 : append(bvo.getItems(), bvo.getNext());
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public ActionMessage markContribRead(String id) throws HttpException, DataParserException {
		return api.markContribRead(id);
	}
}
