package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

import java.util.List;

/**
 * One push check: when online, fetches the new push messages and shows a notification for each, which opens the
 * splash with the PushIntent JSON. Then PushService is started again to set the next alarm; when
 * push is no longer wanted the service is stopped instead.
 */
public class ArticleNotifyService {
	private static final String TAG = "ZhiyuePushService";

	final ZhiyueModel zhiyueModel;
	final SystemManagers systemManagers;
	final Context context;

	public ArticleNotifyService(ZhiyueModel zhiyueModel, SystemManagers systemManagers, Context context) {
		this.zhiyueModel = zhiyueModel;
		this.systemManagers = systemManagers;
		this.context = context;
	}

	public void run() {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		Intent service = new Intent(context, PushService.class);
		// Stopping here instead of restarting means no next alarm is set.
		if (!application.isNeedPushService()) {
			context.stopService(service);
			return;
		}
		try {
			// Offline, nothing is requested and nothing shown, but the service is still restarted
			// below.
			List<PushVO> pushes = systemManagers.netWorkable() ? zhiyueModel.getPush() : null;
			if (pushes != null) {
				for (PushVO push : pushes) {
					PushIntent pushIntent = new PushIntent();
					pushIntent.setType(push.getType());
					pushIntent.setInfo(push.getInfo());
					String title = StringUtils.isBlank(push.getTitle()) ? application.getAppChName() : push.getTitle();
					// The id comes from type and info, so the same push shown again replaces its
					// notification instead of adding another.
					ServiceUtils.notify(context, (push.getType() + push.getInfo()).hashCode(),
							android.R.drawable.stat_notify_chat, title, push.getText(),
							SplashActivityFactory.buildIntent(context, JsonWriter.writeValue(pushIntent), null));
				}
			}
		} catch (Exception e) {
			// A failure in one push ends the loop, but the restart below still runs.
			Log.e(TAG, e);
		}
		context.startService(service);
	}
}
