/*
 * Maps message-count kinds and clip-column kinds onto badge kinds, and carries badge updates as
 * broadcast intents. The show and clear helpers all go through sendBadgeUpdateIntent. It builds
 * the action with getReceiverAction, adds a count and a type id, and broadcasts the intent.
 * Receivers read those extras back with the receive methods. getParentType gives each kind's
 * parent in a two-level tree: message and comment roll up to newmsg, and newmsg and the chat-like
 * kinds roll up to newhomemsg.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class BadgeRequestFactory {
	
	public enum Type {
		/*0*/message,/*1*/comment,/*2*/newmsg,
		/*3*/chat,/*4*/contrib,/*5*/newhomemsg,/*6*/draft,/*7*/privated,/*8*/clip
	}
	
	/**
	 * Only message, comment, chat, contrib and clip have a badge kind; any other value returns
	 * null, and a null argument throws because Java cannot switch on null.
	 */
	public static Type getType(MessageCount.Type type) {
		Type ret = null;
		switch(type) {
		case message:
			ret = Type.message;
			break;
		case comment:
			ret = Type.comment;
			break;
		case chat:
			ret = Type.chat;
			break;
		case contrib:
			ret = Type.contrib;
			break;
		case clip:
			ret = Type.clip;
			break;
		}
		return ret;
	}
	
	/**
	 * Column types not listed keep the clip default, while search, splitter and post give null,
	 * meaning no badge kind.
	 */
	public static Type getType(ClipMeta.ColumnType clipType) {
		Type ret = Type.clip;
		switch(clipType) {
		case contrib:
			ret = Type.contrib;
			break;
		case dialog:
			ret = Type.chat;
			break;
		case privated:
			ret = Type.privated;
			break;
		case search:
		case splitter:
		case post:
			ret = null;
		}
		return ret;
	}
	
	/**
	 * newhomemsg and draft have no parent and return null.
	 */
	public static Type getParentType(Type type) {
		Type ret = null;
		switch(type) {
		case chat:
		case contrib:
		case clip:
		case privated:
		case newmsg:
			ret = Type.newhomemsg;
			break;
		case comment:
		case message:
			ret = Type.newmsg;
			break;
		}
		return ret;
	}

	public static String getReceiverAction(Type type) {
		// For example chat gives post.intent.action.BadgeUpdateService_chat, so each kind has its
		// own action to register for.
		return INTENT_BADGE_ACTION + "_" + type.name();
	}
	
	public static final String INTENT_BADGE_ACTION = "post.intent.action.BadgeUpdateService";

	private static final String COUNT = "count";
	public static final String DEFAULT_TYPEID = "-1";
	private static final String TYPEID = "typeId";
	private static final int CLEAR_CODE = 0;
	private static final int SHOW_CODE = 1;

	public static void clearBadgeUpdateIntent(Context context, Type type) {
		sendBadgeUpdateIntent(context, CLEAR_CODE, type);
	}
	
	public static void clearBadgeUpdateIntent(Context context, Type type, String typeId) {
		sendBadgeUpdateIntent(context, CLEAR_CODE, type, typeId);
	}

	/**
	 * Sends a count of 1 (SHOW_CODE) rather than a real number, so receivers only learn whether to
	 * show or clear.
	 */
	public static void showBadgeUpdateIntent(Context context, Type type) {
		sendBadgeUpdateIntent(context, SHOW_CODE, type);
	}
	
	public static void showBadgeUpdateIntent(Context context, Type type, String typeId) {
		sendBadgeUpdateIntent(context, SHOW_CODE, type, typeId);
	}

	public static void sendBadgeUpdateIntent(Context context, int count, Type type) {
		sendBadgeUpdateIntent(context, count, type, null);
	}

	public static void sendBadgeUpdateIntent(Context context, int count, Type type, String typeId) {
		Intent intent = new Intent(getReceiverAction(type));
		intent.putExtra(COUNT, count);
		// A blank type id is sent as DEFAULT_TYPEID "-1", so the extra is never missing.
		if (StringUtils.isBlank(typeId)) {
			intent.putExtra(TYPEID, DEFAULT_TYPEID);
		} else {
			intent.putExtra(TYPEID, typeId);
		}
		context.sendBroadcast(intent);
	}

	public static int receiveBadgeUpdateCount(Intent intent) {
		// An intent without a count reads as 0, the same as a clear.
		return intent.getIntExtra(COUNT, 0);
	}
	
	public static String receiveBadgeUpdateTypeId(Intent intent) {
		return intent.getStringExtra(TYPEID);
	}
}
