package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

/**
 * Clears one count in the checker's combined MessageCount and the badges showing it, then recomputes
 * the parent cues (newmsg, newhomemsg) from the app counts.
 */
public class CombineMessageUpdater {

	public static void clearCount(MessageCount.Type type, ZhiyueApplication application, Context context) {
		clearCount(type, context, application.getNewMessageChecker(), application.getZhiyueModel());
	}

	public static void clearCount(MessageCount.Type type, Context context, NewMessageChecker checker,
			ZhiyueModel model) {
		// With no checker there is no combined count to clear, but the badge and cues are still
		// updated.
		if (checker != null)
			checker.getCalMessageCount().clear(type);
		BadgeRequestFactory.Type badge = BadgeRequestFactory.getType(type);
		// privated has no badge type of its own
		if (badge != null)
			BadgeRequestFactory.clearBadgeUpdateIntent(context, badge);
		// The cues are recomputed only after the clear, so they reflect the lowered count.
		MenuUtil.setNewMsgCue(context, model);
		MenuUtil.setNewHomeMsgCue(context, model);
	}

	public static void clearClipCount(String clipId, Context context, ZhiyueModel model) {
		// Only this clip's badge and the home cue change. The checker's count and the newmsg cue
		// are left alone.
		BadgeRequestFactory.clearBadgeUpdateIntent(context, BadgeRequestFactory.Type.clip, clipId);
		MenuUtil.setNewHomeMsgCue(context, model);
	}
}
