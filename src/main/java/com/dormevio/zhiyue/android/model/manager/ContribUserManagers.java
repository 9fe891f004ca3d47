package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The users the current user blocked in the community, loaded page by page.
 */
public class ContribUserManagers extends PagedList<BlockedUser> {

	final ZhiyueApi api;

	public ContribUserManagers(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The list is not updated here, so reload with queryNewBlockedUsers to see the new entry.
	 */
	public ActionMessage contribBlock(String uid) throws HttpException, DataParserException {
		return api.contribBlock(uid);
	}

	/**
	 * A successful unblock also drops the user from the list.
	 */
	public ActionMessage contribRemoveBlock(String uid) throws HttpException, DataParserException {
		// The request runs without the lock, and only the list change below holds it.
		ActionMessage message = api.contribRemoveBlock(uid);
		// Only code 0 counts as success. On any other result the list stays as is.
		if (message != null && message.getCode() == 0) {
			try {
				rwLocker.writeLock().lock();
				// Before the first page there is no list to prune.
				if (items != null) {
					Iterator<BlockedUser> it = items.iterator();
					// Removes every entry with this id, duplicates included.
					while (it.hasNext())
						if (uid.equals(it.next().getId()))
							it.remove();
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return message;
	}

	public List<BlockedUser> getBlockedUser() {
		// Null before the first page.
		return items();
	}

	/**
	 * Replaces the list with the first page and returns it; a null response returns null and keeps
	 * the old list.
	 */
	public List<BlockedUser> queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType type, String size)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// The first page always starts from a null cursor.
			BlockedUserList list = api.getBlockedUserList(type, null, size);
			return list == null ? null : reset(toBlockedUsers(list), list.getNext());
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Appends the next page and returns the number of users on it; -1 when nothing is loaded or the
	 * cursor is "-1".
	 */
	public int queryMoreBlockedUsers(String size)
			throws NetworkUnusableException, IOException, DataParserException, HttpException {
		try {
			rwLocker.writeLock().lock();
			if (!canLoadMore())
				return -1;
			BlockedUserList list = api.getBlockedUserList(
					ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next, size);
			// A null response counts as 0 and leaves the cursor as it was.
			return list == null ? 0 : append(toBlockedUsers(list), list.getNext());
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private static List<BlockedUser> toBlockedUsers(BlockedUserList list) {
		// A page without items becomes null, which append counts as zero users while still taking
		// the new cursor.
		if (list.getItems() == null)
			return null;
		List<BlockedUser> users = new ArrayList<BlockedUser>(list.getItems().size());
		for (UserInfo user : list.getItems())
			users.add(new BlockedUser(user));
		return users;
	}
}
