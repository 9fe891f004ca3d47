/*
 * Shows the signed-in user's profile hub: avatar, name and VIP label, the icon of the bound social
 * account, links to messages, replies, own comments and liked items, a list of social-account
 * bindings, and a logout button. onCreate wires these views once, and stops early if
 * loadAvatarAndName finds no usable user. onResume reloads the avatar and name when the
 * application reports a user change, and records this in user_changed so that finish() returns
 * OK_RESULT to the caller. Unread reply and message counts reach two badge refreshables that are
 * registered with the application in onCreate and removed in onDestroy. Logout runs an
 * asynchronous VipLogout task; on success it stops the message services, opens the login screen
 * and closes this one.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.TextViewBabdgeRefresher;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

public class VipCenterActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
	Button logout;
	/**
	 * Request codes handed to SNSBindAdapter for its binding screens and matched again in
	 * onActivityResult; they must stay distinct from each other and from REQUEST_CODE_LOGIN (2).
	 */
	private static final int ACTIVITY_REQUESTCODE_BINDSINA = 3;
	private static final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 4;
	private static final int ACTIVITY_REQUESTCODE_BIND_QQ = 5;
	ListView listView;
	SNSBindAdapter snsBindAdapter;
	ImageView avatarImageView;
	/**
	 * Set only in onResume after a user change; finish() reads it to decide whether to return
	 * OK_RESULT.
	 */
	boolean user_changed = false;
	/**
	 * Has the same value as Activity.RESULT_FIRST_USER and differs from RESULT_OK (-1), so callers
	 * must compare against this constant.
	 */
	public static final int OK_RESULT = 1;
	BadgeRefreshable commentRefreshable;
	BadgeRefreshable msgRefreshable;
	protected static final int REQUEST_CODE_LOGIN = 2;

	/**
	 * Started for a result so the caller learns through OK_RESULT whether the profile changed
	 * while this screen was open.
	 */
	public static void start(Activity context, int requestCode) {
		Intent intent = new Intent(context, VipCenterActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_profile);
		super.initSlidingMenu();
		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();
		findViewById(R.id.vip_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipInfoActivityV2.start(VipCenterActivity.this);
			}
		});
		// The setup below reads the user's vendors, so it must not run once loadAvatarAndName has
		// closed the activity.
		loadAvatarAndName();
		if (isFinishing())
			return;
		logout = (Button) findViewById(R.id.btn_logout);
		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until the callback reports a failure, which keeps a
				// second logout task from starting; on success the activity finishes instead.
				logout.setClickable(false);
				logout();
			}

		});

		ImageView sns_source = (ImageView) findViewById(R.id.user_icon);
		// A null id hides the icon; a known vendor tag selects its drawable, and an unknown tag
		// yields -1 and also hides it.
		String binded = zhiyueModel.getUser().getVendors().getBindedId();
		if (binded == null) {
			sns_source.setVisibility(View.INVISIBLE);
		} else {
			int sns;
			if ((sns = getImageResourceId(binded)) != -1) {
				sns_source.setVisibility(View.VISIBLE);
				sns_source.setImageResource(sns);
			} else {
				sns_source.setVisibility(View.INVISIBLE);
			}
		}
		findViewById(R.id.messages).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VipMessageActivity.start(VipCenterActivity.this,
						PersonalAdapter.Type.message, getResources()
								.getString(R.string.vip_message_system_msg));
			}
		});
		findViewById(R.id.replys).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VipMessageActivity.start(VipCenterActivity.this,
						PersonalAdapter.Type.reply_comment, getResources()
								.getString(R.string.vip_message_reply_msg));
			}
		});
		findViewById(R.id.mycomments).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						VipMessageActivity.start(
								VipCenterActivity.this,
								PersonalAdapter.Type.my_comment,
								getResources().getString(
										R.string.vip_message_mycomments));
					}
				});
		findViewById(R.id.mylikes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoMyLike();
			}
		});
		listView = (ListView) findViewById(R.id.profile_info_sns_list);
		listView.setVisibility(View.VISIBLE);
		// Passing the three request codes lets the adapter start binding screens whose results
		// come back to onActivityResult here.
		snsBindAdapter = new SNSBindAdapter(application, zhiyueModel,
				this, ACTIVITY_REQUESTCODE_BINDSINA,
				ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_BIND_QQ);
		listView.setAdapter(snsBindAdapter);
		// Sizes the list to its rows, so it has to run after the adapter is set.
		ViewUtils.setListViewHeightBasedOnChildren(listView);
		initBadgeRefresher((TextView) findViewById(R.id.getReplysCount),
				(TextView) findViewById(R.id.getMsgsCount));
	}

	/**
	 * Opens the liked-items feed as a private, non-main frame with no clip id, using the
	 * application's default show type.
	 */
	private void gotoMyLike() {
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(getString(R.string.my_like));
		mainMeta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		mainMeta.setShowType(application.getDefaultShowType());
		mainMeta.setClipId(null);
		mainMeta.setMain(false);
		mainMeta.setPrivated(true);
		MainActivityFactory.startMainFrameNotOnlyPush(this, mainMeta);
	}

	/**
	 * Compares the tag with equals on the argument, so id must not be null; the caller guarantees
	 * this and checks for the -1 sentinel before calling setImageResource.
	 */
	private int getImageResourceId(String id) {
		if (id.equals(Vender.SINA_WEIBO_TAG))
			return R.drawable.sns_sina_active;
		else if (id.equals(Vender.TENGXUN_WEIBO_TAG))
			return R.drawable.sns_tengxun_active;
		else if (id.equals(Vender.QQ_TAG))
			return R.drawable.sns_qq_active;
		else
			return -1;
	}

	private void logout() {
		notice("退出中，请稍候...");
		logout.setText("退出中...");
		// The startup arguments, display metrics, cover flag and navigation flag are handed to
		// VipLogout; the AppStartup passed to the callback is not used here.
		String urlDefaultParam = application.appStartupArgs();
		DisplayMetrics displayMetrics = application.getDisplayMetrics();
		boolean needCover = application.needCover();
		VipLogout vipLogout = new VipLogout(zhiyueModel, urlDefaultParam,
				needCover, displayMetrics, null, this, application.isNav());
		vipLogout.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup appStartup, Exception exception) {
				String msg;
				// On failure the button is re-enabled and its label restored, and the notice
				// includes the exception message when one is present.
				if (exception != null) {
					msg = exception.getMessage();
					if (msg == null)
						msg = "退出登录失败";
					else
						msg = "退出登录失败:" + msg;
					logout.setClickable(true);
					logout.setText("退出登录");
				} else {
					// On success the message checkers are stopped and the user change is flagged,
					// then the login screen is opened and this activity closes.
					msg = "退出登录成功";
					application.stopNewMessageChecker();
					application.stopChattingMessageReciver();
					application.onUserChanged();
					VipLoginActivity.startForResult(getActivity(),
							REQUEST_CODE_LOGIN);
					finish();
				}
				notice(msg);
			}
		});
		vipLogout.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A model that now reports an anonymous user closes the screen before anything else runs.
		if (zhiyueModel.isUserAnonymous()) {
			finish();
			return;
		}
		// The change flag lives on the application; it is cleared after reloading so the next
		// resume does not reload again, while user_changed keeps it for the result.
		if (application.isUserChanged()) {
			loadAvatarAndName();
			user_changed = true;
			application.clearUserChanged();
		}
	}

	@Override
	public void finish() {
		// Without a user change no result is set, so the caller gets the default RESULT_CANCELED.
		if (user_changed) {
			Intent intent = new Intent();
			setResult(OK_RESULT, intent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removes both refreshables with the same types they were registered under in
		// initBadgeRefresher.
		application.removeBadgeUpdateRefreshable(commentRefreshable,
				BadgeRequestFactory.Type.comment);
		application.removeBadgeUpdateRefreshable(msgRefreshable, BadgeRequestFactory.Type.message);
		super.onDestroy();
	}

	/**
	 * Registers each refresher and then sends an update carrying the current count from MenuUtil,
	 * so both badges start with the model's values.
	 */
	private void initBadgeRefresher(TextView comment_target,
			TextView message_target) {
		commentRefreshable = new TextViewBabdgeRefresher(this, comment_target,
				R.string.vip_message_reply_msgnew);
		application.addBadgeUpdateRefreshable(commentRefreshable,
				BadgeRequestFactory.Type.comment);
		BadgeRequestFactory.sendBadgeUpdateIntent(application,
				MenuUtil.getUserCommentCount(zhiyueModel), BadgeRequestFactory.Type.comment);
		msgRefreshable = new TextViewBabdgeRefresher(this, message_target,
				R.string.vip_message_system_msgnew);
		application.addBadgeUpdateRefreshable(msgRefreshable,
				BadgeRequestFactory.Type.message);
		BadgeRequestFactory.sendBadgeUpdateIntent(application,
				MenuUtil.getUserMsgCount(zhiyueModel), BadgeRequestFactory.Type.message);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void loadAvatarAndName() {
		User user = zhiyueModel.getUser();
		// Guards both a missing user and an anonymous one; onCreate stops its setup after finish().
		if (user == null || user.isAnonymous()) {
			notice("用户为匿名，请重新登录");
			finish();
			return;
		}
		avatarImageView = (ImageView) findViewById(R.id.user_avatar);
		TextView userName = (TextView) findViewById(R.id.user_name);
		View label = findViewById(R.id.label_vip);
		zhiyueScopedImageFetcher.loadImage(user.getAvatar(),
				avatarImageView.getWidth(), avatarImageView.getHeight(),
				avatarImageView);
		userName.setText(user.getName());
		// The VIP label is shown only for VIP users.
		if (!user.isVip()) {
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the binding request codes are handled: RESULT_OK refreshes the adapter's vendors
		// and flags a user change, a duplicate authorisation opens the dedup dialog with
		// REQUEST_CODE_LOGIN, and any other result, cancel included, reports failure.
		if (requestCode == ACTIVITY_REQUESTCODE_BINDSINA
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_QQ) {
			if (resultCode == Activity.RESULT_OK) {
				snsBindAdapter.updateVendors();
				notice(R.string.bind_success);
				application.onUserChanged();
			} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
				new AuthDeduplicateDialog(getActivity()).show(true, REQUEST_CODE_LOGIN);
			}else{
				notice(R.string.bind_fail);
			}
		}
	}
}
