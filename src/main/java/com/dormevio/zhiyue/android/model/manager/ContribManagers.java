/*
 * Routes contribution features through one facade: a ContribManager per ContribType for lists, a
 * ContribMessageManager for messages, and a ContribUserManagers for blocked users. List calls pick
 * their manager by the type's ordinal and add a filter string derived from the type. The like and
 * unlike calls edit a shared ContribItem found through ContribList and keep the MYLIKE list in
 * step. Message and blocked-user calls are passed straight through, with their exceptions
 * propagated unchanged.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ContribManagers {
    final ContribUserManagers userManagers;
    final ContribMessageManager messageManager;
    /**
     * Sized to the enum so that type.ordinal() is always a valid index; the constructor fills
     * every slot, one manager per constant in declaration order.
     */
    ContribManager[] managers = new ContribManager[ContribType.values().length];

    public ContribManagers(ZhiyueApi api, int maxWidthPixels) {
        for (int i = 0; i < managers.length; ++i) {
            ContribType type = ContribType.values()[i];
            managers[i] = new ContribManager(type, api, maxWidthPixels);
        }
        this.messageManager = new ContribMessageManager(api);
        this.userManagers = new ContribUserManagers(api);
    }

    /**
     * Returns false and changes nothing when ContribList has no item for the id. Otherwise the
     * item gets likeNegation() and is inserted into the MYLIKE list when that list is loaded.
     */
    public boolean likeContrib(String contribID) {
        ContribItem item = ContribList.get(contribID);
        if (item == null) {
            return false;
        }
        item.likeNegation();

        ContribList myLiked = this.getContribList(ContribType.MYLIKE);
        if (myLiked != null) {
            // Finds the first non-pinned position so the liked item goes after all pinned entries.
            // With pins at 0 and 1 and a normal item at 2, index is 2; on an empty or all-pinned
            // list, index ends at size() and the item is added at the end.
            int index = 0;
            for (; index < myLiked.size(); ++index) {
                if (!myLiked.get(index).isPin())
                    break;
            }
            myLiked.add(index, item);
        }
        return true;
    }

    /**
     * Mirrors likeContrib with the same lookup and likeNegation() call, but removes the id from
     * the MYLIKE list instead of inserting it. A missing item returns false.
     */
    public boolean cancelLikeContrib(String contribID) {
        ContribItem item = ContribList.get(contribID);
        if (item == null) {
            return false;
        }
        item.likeNegation();

        ContribList myLiked = this.getContribList(ContribType.MYLIKE);
        if (myLiked != null) {
            myLiked.remove(contribID);
        }
        return true;
    }

    /**
     * Hands the list to the manager for this type, whose own ifNullThenSet decides whether to keep
     * it.
     */
    public void ifNullThenSet(ContribType type, ContribList list) {
        this.managers[type.ordinal()].ifNullThenSet(list);
    }

    public ContribList getContribList(ContribType type) {
        Log.d("ContribManagers", "getContribList data type = " + type.name());
        return managers[type.ordinal()].getContribList();
    }

    public ContribList queryNewContribList(ContentProviderTemplateMethod.ExcuteType type, ContribType contribType, String size, String sort) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
        Log.d("ContribManagers", "queryNewContribList data type = " + contribType.name());
        // The filter comes from getFilter, so callers choose only the execution type, page size
        // and sort.
        return managers[contribType.ordinal()].getNewContribList(type, size, sort, getFilter(contribType));
    }

    public int queryMoreContribList(ContribType contribType, String size, String sort) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
        Log.d("ContribManagers", "queryMoreContribList data type = " + contribType.name());
        return managers[contribType.ordinal()].getMoreContribList(size, sort, getFilter(contribType));
    }

    public List<ContribMessageBvo> getContribMessage() {
        return messageManager.getContribMessage();
    }

    /**
     * Every per-type manager is asked to drop this user's contributions, so no cached list keeps
     * them.
     */
    public void removeContribByUser(String userID) {
        for (ContribManager manager : managers) {
            manager.removeContribByUser(userID);
        }
    }

    public void clearContribMessage() {
        messageManager.clear();
    }

    public boolean hasMoreContribMessage() {
        return messageManager.hasMore();
    }

    public List<ContribMessageBvo> queryNewContribMessage(ContentProviderTemplateMethod.ExcuteType type, String size, String isNew) throws HttpException, DataParserException,
            NetworkUnusableException, IOException {
        // The two null arguments are passed as-is; only the execution type, size and isNew come
        // from the caller.
        return messageManager.queryNewContribMessage(type, null, size, null, isNew);
    }

    public int queryMoreContribMessage(String size, String isNew) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        return messageManager.queryMoreContribMessage(size, isNew);
    }

    public ActionMessage markContribRead(String articleID) throws HttpException, DataParserException {
        return messageManager.markContribRead(articleID);
    }

    public ActionMessage contribBlock(String userID) throws HttpException, DataParserException {
        return this.userManagers.contribBlock(userID);
    }

    public List<BlockedUser> getBlockedUser() {
        return this.userManagers.getBlockedUser();
    }

    public boolean hasMoreBlockedUser() {
        return this.userManagers.hasMore();
    }

    public List<BlockedUser> queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType type, String size) throws HttpException, DataParserException,
            NetworkUnusableException, IOException {
        return this.userManagers.queryNewBlockedUsers(type, size);
    }

    public int queryMoreBlockedUsers(String size) throws NetworkUnusableException, IOException, DataParserException, HttpException {
        return this.userManagers.queryMoreBlockedUsers(size);
    }

    public ActionMessage contribRemoveBlock(String uid) throws HttpException, DataParserException {
        return userManagers.contribRemoveBlock(uid);
    }

    /**
     * ACTIVE maps to "1", MYPARTAKE to "2", and any other type to "0".
     */
    private String getFilter(ContribType type) {
        switch (type) {
            case ACTIVE:
                return "1";
            case MYPARTAKE:
                return "2";
            default:
                return "0";
        }
    }
}
