/*
 * Turns the unread state held by the model's AppCountsManager into menu badges, and maps clip
 * column types to menu row and style types. Per-clip badges come from a modified flag kept per
 * clip id and read as 0 or 1. Chat and discuss counts come from the AppCounts snapshot, and user
 * message and comment counts come from its user part; anonymous users get zero for each of these.
 * The set methods decide whether to show, clear or count a badge and pass that to
 * BadgeRequestFactory. clearCue resets state after a row is opened, and the is checks combine in
 * isAllClear to drive the home badge.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.view.activity.vip.CombineMessageUpdater;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.widget.MenuItemView.MenuItemType;

import java.util.List;

public class MenuUtil {

	private static final String EMPTY = String.valueOf(0);

	private static final int EMPTY_SIZE = 0;

	/**
	 * The new-message badge stays shown while the user has any unread messages or comments; an
	 * anonymous user always reads as clear, so the badge is cleared.
	 */
	public static void setNewMsgCue(Context ctx, ZhiyueModel model) {

		if (isUserMessageClear(model)) {

			BadgeRequestFactory.clearBadgeUpdateIntent(ctx, Type.newmsg);
		} else {

			BadgeRequestFactory.showBadgeUpdateIntent(ctx, Type.newmsg);
		}
	}

	/**
	 * The home badge stays shown while any round-marked clip is modified, any chat or discuss
	 * count is nonzero, or user messages or comments remain.
	 */
	public static void setNewHomeMsgCue(Context ctx, ZhiyueModel model) {

		List<ClipMeta> clips = model.getAppClips();
		if (isAllClear(model, clips)) {

			BadgeRequestFactory.clearBadgeUpdateIntent(ctx, Type.newhomemsg);
		} else {

			BadgeRequestFactory.showBadgeUpdateIntent(ctx, Type.newhomemsg);
		}

	}

	public static void setCue(Context ctx, ZhiyueModel model, ClipMeta clip) {

		// Column types with no badge type give null, and nothing is sent for them.
		Type t = BadgeRequestFactory.getType(clip.getColumnType());
		if (t != null) {
			int count = getCount(model, clip, t);

			// Clip badges carry the clip id so each clip row updates its own badge; chat, contrib
			// and privated each have one badge per type.
			if (Type.clip == t) {

				BadgeRequestFactory.sendBadgeUpdateIntent(ctx, count, t,
						clip.getId());
			} else {

				BadgeRequestFactory.sendBadgeUpdateIntent(ctx, count, t);
			}
		}
	}

	public static void addBadgeUpdateRefreshable(ZhiyueApplication ctx,
			BadgeRefreshable callBack, ClipMeta clip) {

		Type t = BadgeRequestFactory.getType(clip.getColumnType());
		if (t != null) {
			// Only clip, chat, contrib and privated register a callback; clip registers per id,
			// matching how setCue sends clip updates.
			switch (t) {
			case clip:

				ctx.addBadgeUpdateRefreshable(callBack, t, clip.getId());
				break;
			case chat:
			case contrib:
			case privated:

				ctx.addBadgeUpdateRefreshable(callBack, t);
				break;
			default:
				break;
			}
		}
	}

	// control display
	public static MenuAdapterViewHolderDataType getMenuViewType(
			ClipMeta.ColumnType type) {

		MenuAdapterViewHolderDataType result = null;
		// A null type throws NullPointerException here because it switches on an enum. cover, post
		// and max fall through to USER_DEFINE, while unlisted types such as search or splitter
		// return null.
		switch (type) {
		case cover:
		case post:
		case max:

		case normal:
		case plugin:
		case feed:
		case user:
		case coverHistory:

			result = MenuAdapterViewHolderDataType.USER_DEFINE;
			break;
		case contrib:

			result = MenuAdapterViewHolderDataType.DISCUSS;
			break;
		case dialog:

			result = MenuAdapterViewHolderDataType.CHATTING;
			break;
		case privated:

			result = MenuAdapterViewHolderDataType.PRIVATED;
			break;

		default:
			break;
		}
		return result;
	}

	// style control
	public static MenuItemType getMenuItemTypeByClip(ClipMeta.ColumnType type) {

		MenuItemType result = null;
		// Unlike getMenuViewType, every unlisted type gets MENU_ITEM, so a non-null type never
		// yields null.
		switch (type) {
		case feed:

			result = MenuItemType.MENU_HOME;
			break;
		case user:

			result = MenuItemType.MENU_LIKE;
			break;
		case post:

			result = MenuItemType.MENU_POSTNEW;
			break;
		case contrib:

			result = MenuItemType.MENU_DISCUSS;
			break;
		case dialog:

			result = MenuItemType.MENU_CHAT;
			break;
		case search:

			result = MenuItemType.SEARCH;
			break;
		case splitter:

			result = MenuItemType.MENU_SEP;
			break;
		case privated:

			result = MenuItemType.PRIVATED;
			break;
		default:

			result = MenuItemType.MENU_ITEM;
			break;
		}
		return result;
	}

	private static int getCount(ZhiyueModel model, ClipMeta clip, Type t) {

		// The manager is only used by the clip fallback after the switch.
		AppCountsManager mgr = model.getAppCountsManager();

		switch (t) {
		case chat:

			return getChatCount(model);
		case contrib:

			return getDiscussCount(model);
		case privated:

			return getPrivatedCount(model);
		default:
			break;
		}
		// default(clip)
		return getClipCount(clip, mgr);
	}

	private static MessageCount.Type getMsgType(
			MenuAdapterViewHolderDataType type) {
		MessageCount.Type t = null;
		// SEARCH and POSTNEW give null, so clearCue clears the modified flag but sends no count
		// update; any other unlisted type, such as USER_DEFINE, is treated as a clip.
		switch (type) {
		case SEARCH:
		case POSTNEW:
			break;
		case CHATTING:

			t = MessageCount.Type.chat;
			break;
		case DISCUSS:

			t = MessageCount.Type.contrib;
			break;
		case PRIVATED:

			t = MessageCount.Type.privated;
			break;
		default:

			t = MessageCount.Type.clip;
			break;
		}
		return t;
	}

	public static void clearCue(MenuAdapterViewHolderDataType type,
			AppCountsManager mgr, Context ctx, String id) {

		MessageCount.Type t = type == null ? null : getMsgType(type);

		// Discuss (contrib) entries are never cleared here, and a null type does nothing.
		if (MessageCount.Type.contrib != t && type != null) {
			// Runs for every non-null type except discuss, including types whose message type is
			// null.
			mgr.clearModifiedClip(id);
			if (t != null) {
				// Clip rows clear their own count by id; chat and privated clear their shared
				// count through the application's new-message checker.
				if (MessageCount.Type.clip == t) {

					CombineMessageUpdater
							.clearClipCount(
									id,
									ctx,
									((ZhiyueApplication) ctx
											.getApplicationContext())
											.getZhiyueModel());
				} else {
					CombineMessageUpdater
							.clearCount(
									t,
									ctx,
									((ZhiyueApplication) ctx
											.getApplicationContext())
											.getNewMessageChecker(),
									((ZhiyueApplication) ctx
											.getApplicationContext())
											.getZhiyueModel());
				}
			}
		}
	}

	public static boolean isAllClear(ZhiyueModel model, List<ClipMeta> clips) {

		AppCountsManager mgr = model.getAppCountsManager();
		// Each later check runs only while the earlier ones passed, so the clip flags are read
		// first and the counts only after them.
		boolean result = isAllCommonClipClear(mgr, clips);
		result = result && isNumberClear(model);
		result = result && isUserMessageClear(model);

		return result;
	}

	public static boolean isAllCommonClipClear(AppCountsManager mgr,
			List<ClipMeta> clips) {

		// A null or empty list counts as clear. For example, a list of an unmodified feed clip
		// followed by a modified normal clip returns false at the second clip and stops the loop
		// there.
		boolean result = true;

		if (clips != null) {
			for (ClipMeta clip : clips) {
				if (isSetRound(clip.getColumnType())) {
					if (mgr.isClipModified(clip.getId())) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Selects the column types that take part in the modified-flag checks: null and the listed
	 * types return false, and every other type returns true.
	 */
	public static boolean isSetRound(ClipMeta.ColumnType type) {

		boolean result = false;
		if (type != null) {
			switch (type) {
			case post:
			case contrib:
			case dialog:
			case privated:
			case search:
			case splitter:
				break;
			default:

				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isUserMessageClear(ZhiyueModel model) {

		return (getUserMsgCount(model) == EMPTY_SIZE)
				&& (getUserCommentCount(model) == EMPTY_SIZE);
	}

	public static int getUserMsgCount(ZhiyueModel model) {

		int result = 0;

		// An anonymous user, a missing AppCounts snapshot or a missing user part each give 0.
		if (!isUserAnonymous(model)) {
			AppCounts count = model.getAppCountsManager().getAppCounts();
			if (count != null) {

				UserMessageCount message = count.getUser();
				if (message != null) {
					result = message.getMessages();
				}
			}
		}
		return result;
	}

	public static int getUserCommentCount(ZhiyueModel model) {
		int result = 0;
		// Uses the same fallbacks as getUserMsgCount but reads the comments value.
		if (!isUserAnonymous(model)) {
			AppCounts count = model.getAppCountsManager().getAppCounts();
			if (count != null) {

				UserMessageCount message = count.getUser();
				if (message != null) {
					result = message.getComments();
				}
			}
		}
		return result;
	}

	private static boolean isNumberClear(ZhiyueModel model) {

		return (getChatCount(model) == EMPTY_SIZE)
				&& (getDiscussCount(model) == EMPTY_SIZE)
				&& (getPrivatedCount(model) == EMPTY_SIZE);
	}

	private static int getClipCount(ClipMeta clip, AppCountsManager mgr) {

		// The modified flag becomes a count of 1 or 0, so a clip badge never carries a larger
		// number.
		if (mgr.isClipModified(clip.getId())) {

			return 1;
		} else {

			return 0;
		}
	}

	private static int getChatCount(ZhiyueModel model) {

		int result = 0;
		if (!isUserAnonymous(model)) {
			AppCounts count = model.getAppCountsManager().getAppCounts();
			if (count != null) {
				// The chat count is derived from getMpNewCount and getContribNewCount through
				// UserOtherCount; getDiscussCount builds the same object and reads its contribs
				// value instead.
				UserOtherCount other = new UserOtherCount(
						count.getMpNewCount(), count.getContribNewCount());
				result = other.getChats();
			}
		}
		return result;
	}

	private static int getDiscussCount(ZhiyueModel model) {
		int result = 0;
		if (!isUserAnonymous(model)) {
			AppCounts count = model.getAppCountsManager().getAppCounts();
			if (count != null) {
				UserOtherCount other = new UserOtherCount(
						count.getMpNewCount(), count.getContribNewCount());
				result = other.getContribs();
			}
		}
		return result;
	}

	// privated messages are not counted, so this is always 0
	private static int getPrivatedCount(ZhiyueModel model) {

		int result = 0;
		if (isUserAnonymous(model)) {

		}
		return result;
	}

	/**
	 * The user message, comment, chat and discuss getters above all return 0 when this is true.
	 */
	public static boolean isUserAnonymous(ZhiyueModel model) {

		return model.isUserAnonymous();
	}
}
