/*
 * Builds and launches Intents for CommunityActivity and reads their arguments back. The builders
 * are layered. The contribution-type builder starts from the title builder with an empty title,
 * and the needPost builder adds one more extra on top of that, so each layer only adds keys. The
 * contribution type travels as its enum ordinal, and getArgContribType turns it back into a
 * ContribType. When an extra is absent, the readers fall back to defaults: menu and post on,
 * remote off, title null.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;

public class CommunityActivityFactory {
	public static final String ARG_CONTRIB_TYPE = "contribType";
	public static final String ARG_TITLE = "TITLE";
	public static final String ARG_NEED_MENU = "needMenu";
	public static final String ARG_NEED_POST = "needPost";
	public static final String COMMUNITY_META = "COMMUNITY_META";
	public static final String IS_REMOTE = "isRemote";

	public static void start(Context context, boolean needMenu, String title) {
		context.startActivity(buildIntent(context, needMenu, title));
	}
	
	public static void start(Context context, boolean needMenu, String title,boolean isRemote) {
		context.startActivity(buildIntent(context, needMenu, title,isRemote));
	}

	public static void start(Context context, boolean needMenu,
			ContribProvider.ContribType contribType,
			CommunityMeta communityMeta) {
		Intent intent = buildIntent(context, needMenu, contribType);
		// The community meta is attached after the base intent is built, and only when it carries
		// article JSON or a draft.
		appendCommunityMeta(intent, communityMeta);
		context.startActivity(intent);
	}

	private static void appendCommunityMeta(Intent intent,
			CommunityMeta communityMeta) {
		// When both fields are blank there is nothing to pass, so no COMMUNITY_META extra is
		// written at all.
		if (StringUtils.isBlank(communityMeta.getArticleJson())
				&& StringUtils.isBlank(communityMeta.getDraft()))
			return;
		try {
			// A serialization failure is swallowed; the activity still starts, just without the
			// meta extra.
			intent.putExtra(COMMUNITY_META, JsonWriter.writeValue(communityMeta));
		} catch (JsonFormaterException e) {
		}
	}

	public static void startForResult(Activity activity, boolean needMenu,
			int requestCode) {
		// The empty title means no ARG_TITLE extra is written, because buildIntent skips blank
		// titles.
		activity.startActivityForResult(buildIntent(activity, needMenu, ""),
				requestCode);
	}

	public static void startForResult(Activity activity, boolean needMenu,
			ContribType contribType, int requestCode) {
		activity.startActivityForResult(
				buildIntent(activity, needMenu, contribType), requestCode);
	}

	public static void startForResult(Activity activity, boolean needMenu,
			ContribType contribType, boolean needPost, int requestCode) {
		activity.startActivityForResult(
				buildIntent(activity, needMenu, contribType, needPost),
				requestCode);
	}

	private static Intent buildIntent(Context context, boolean needMenu,
			String title) {
		Intent intent = new Intent(context, CommunityActivity.class);
		intent.putExtra(ARG_NEED_MENU, needMenu);
		// Blank titles are left out, so getArgTitle then returns null rather than an empty string.
		if(StringUtils.isNotBlank(title))
			intent.putExtra(ARG_TITLE, title);
		return intent;
	}
	
	private static Intent buildIntent(Context context, boolean needMenu,
			String title,boolean isRemote) {
		Intent intent = new Intent(context, CommunityActivity.class);
		intent.putExtra(ARG_NEED_MENU, needMenu);
		intent.putExtra(IS_REMOTE, isRemote);
		if(StringUtils.isNotBlank(title))
			intent.putExtra(ARG_TITLE, title);
		return intent;
	}

	private static Intent buildIntent(Context context, boolean needMenu,
			ContribType contribType) {
		Intent intent = buildIntent(context, needMenu,"");
		// Stored as the ordinal, so reordering the ContribType constants changes what an
		// already-built intent decodes to.
		intent.putExtra(ARG_CONTRIB_TYPE, contribType.ordinal());
		return intent;
	}

	private static Intent buildIntent(Context context, boolean needMenu,
			ContribType contribType, boolean needPost) {
		Intent intent = buildIntent(context, needMenu, contribType);
		intent.putExtra(ARG_NEED_POST, needPost);
		return intent;
	}

	public static ContribType getArgContribType(Intent intent) {
		int index = intent.getIntExtra(ARG_CONTRIB_TYPE, 0);
		ContribType[] types = ContribType.values();
		// An absent extra reads as index 0, giving the first constant; an index past the end, e.g.
		// 7 with five constants, falls back to ContribType.ALL.
		return index < types.length ? types[index] : ContribType.ALL;
	}
	
	public static String getArgTitle(Intent intent){
		return intent.getStringExtra(ARG_TITLE);
	}

	public static boolean getArgNeedMenu(Intent intent) {
		return intent.getBooleanExtra(ARG_NEED_MENU, true);
	}

	public static boolean getArgNeedPost(Intent intent) {
		// Posting defaults to on for intents built without the needPost variant.
		return intent.getBooleanExtra(ARG_NEED_POST, true);
	}
	
	public static boolean getIsRemote(Intent intent) {
		return intent.getBooleanExtra(IS_REMOTE, false);
	}
}
