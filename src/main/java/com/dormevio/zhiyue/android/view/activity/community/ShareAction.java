package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Share of a community post: with an SNS account bound the share screen opens, otherwise the
 * callback is told so it can have one bound first.
 */
public class ShareAction {

	public interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo info);
	}

	/**
	 * The info is used by both outcomes: the bound branch opens the share screen with it, and the
	 * unbound branch hands it back so the same share can be retried.
	 */
	public static void share(final Context context, ZhiyueModel zhiyueModel, boolean isNav, final ShareInfo info,
			final WeiboNotBindOnShareCallback callback) {
		VenderLoader.check(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, new VenderLoader.CheckCallbak() {
			@Override
			public void onBinded(Object obj) {
				ShareActivity.start(context, info.getArticleId(), info.getShareUrl(), info.getShareImageIndex(),
						info.getCandidateImages());
			}

			@Override
			public void onNotBinded(Object obj) {
				// Without a callback, a missing binding ends the share silently.
				if (callback != null)
					callback.onNotBind(info);
			}
		}, context, isNav);
	}
}
