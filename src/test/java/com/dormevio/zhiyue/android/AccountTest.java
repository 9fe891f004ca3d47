/*
 * Robolectric tests that drive the account screens (login, profile, rename, avatar, social
 * binding, message lists) and the chat room end to end, with the app's HTTP traffic sent through a
 * proxy to the server held by AppTestSupport. The helpers open screens, type and click by view id,
 * and read list rows, while other() acts as a second device on the same server, so its writes show
 * up on this user's screens. Several tests point http.proxyPort at a freshly closed port to make
 * the next request fail with a refused connection, and one sets it back to the server's port
 * afterwards. Many tests call login() first, because the profile, rename and chat screens close or
 * refuse for an anonymous user.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivityV2;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoRenameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.PersonalAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F (account) and G (chat room). */
public class AccountTest extends AppTestSupport {

	/** The app as a VIP-system build (app type 2) whose parameters an earlier startup cached. */
	private void vipBuild() {
		// Caches build parameters with appType 2 under the app id, which makes the login screen
		// offer the name and password fields; without it only the social logins show, as
		// snsLoginThroughTheAuthPage checks.
		app.getUserSettings().setBuildParam(app.getAppId(), "{\"id\":100001,\"name\":\"知阅\",\"appType\":2}");
	}

	private void login() throws Exception {
		// Logs in through the model, skipping the login screen, so a test can start on screens
		// that need a user; the account is the one the server knows, whose display name later
		// assertions expect.
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
	}

	private <T extends Activity> T open(Class<T> screen) throws Exception {
		// Builds an intent for the screen class, passes it to AppTestSupport.launch and returns
		// the activity it yields.
		return AppTestSupport.<T>launch(new Intent(app, screen)).get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assertion also
		// fails the test for a tap that nothing handles.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void click(View root, int id) {
		// Same check for views inside a list row or any other layout that is not an activity.
		assertTrue(root.findViewById(id).performClick());
	}

	/** The list of a message screen once its first pull (500 ms after opening) has loaded. */
	private static ListAdapter load(Activity screen) throws Exception {
		// Advancing the main looper past the 500 ms delay lets the first refresh begin; without it
		// isRefreshing would still be false and the wait below would pass on an empty list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		LoadMoreListView list = screen.findViewById(R.id.msg_list);
		until(() -> !list.isRefreshing());
		// The pull list wraps its adapter with header and footer views, so it is unwrapped to
		// reach only the data rows.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The device's media store as far as the camera intent needs it: a file it scans keeps its address. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Any method name gets the same answer: the file argument comes back as a file URI under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries, inserts, deletes and updates do nothing and return null or 0.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** What each row of the chat room shows: its text, [图片] or [语音], and the state of a message being sent. */
	private static List<String> rows(Activity chat) {
		ListView list = chat.findViewById(R.id.chatting_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Picture wins over voice, and voice over text: a visible image marks the row [图片]
			// whatever text it holds, then a visible voice field marks it [语音].
			String s = row.findViewById(R.id.chatting_image).getVisibility() == View.VISIBLE ? "[图片]"
					: row.findViewById(R.id.voice_field).getVisibility() == View.VISIBLE ? "[语音]"
							: ((TextView) row.findViewById(R.id.chatting_text)).getText().toString();
			TextView stat = row.findViewById(R.id.chatting_stat);
			// A visible status label is appended after a space, e.g. a pending text row reads "大家好
			// 发送中..." until the send completes, then just "大家好".
			rows.add(stat.getVisibility() == View.VISIBLE ? s + " " + stat.getText() : s);
		}
		return rows;
	}

	/** The next service of that class the app started. */
	Intent startedService(Class<?> service) {
		Intent i;
		// Drains started services until one matches the class, discarding the ones before it; if
		// none matches, getNextStartedService returns null and getComponent throws.
		while (!(i = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(service.getName()))
			;
		return i;
	}

	/** A request another device makes to the server stand-in, through the proxy. */
	static String other(String pathAndQuery) throws Exception {
		// The host name is routed by the proxy system properties to the same server the app uses,
		// so this acts as a second device whose uid is given in the query.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app-server.example/" + pathAndQuery).openConnection();
		// Reads the whole body as UTF-8; an error status (400 and up) makes getInputStream throw,
		// which fails the calling test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String enc(String s) throws Exception {
		// Query values carry Chinese text, so they are percent-encoded as UTF-8; URLEncoder also
		// turns spaces into +.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The next screen an activity started for a result. */
	private static ShadowActivity.IntentForResult started(Activity a) {
		// Each call consumes one start-for-result record, so callers take them in the order the
		// screen started them.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void loginWithNameAndPassword() throws Exception {
		// Must come before opening the login screen so that it shows the name and password fields.
		vipBuild();
		VipLoginActivity login = open(VipLoginActivity.class);
		type(login, R.id.username, "reader");
		type(login, R.id.password, "zhiyue123");
		click(login, R.id.btn_login);
		// Login runs asynchronously; success finishes the screen with RESULT_CODE_LOGIN, toasts,
		// and marks the stored settings as VIP.
		until(login::isFinishing);
		assertEquals(VipLoginActivity.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
		assertEquals("登陆成功", toast());
		assertTrue(app.getUserSettings().isVip());
		assertFalse(app.getZhiyueModel().isUserAnonymous());
		assertEquals("读者小王", app.getZhiyueModel().getUser().getName());
	}

	@Test
	public void loginRefusedShowsTheReason() throws Exception {
		vipBuild();
		VipLoginActivity login = open(VipLoginActivity.class);
		// Empty fields are checked first, in order: the name, then the password, each with its own
		// hint, before any request is sent.
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", text(login, R.id.hint_msg));
		type(login, R.id.username, "reader");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", text(login, R.id.hint_msg));
		type(login, R.id.password, "wrong");
		click(login, R.id.btn_login);
		// The server's refusal reasons land in the same hint line, and the button stays clickable
		// so another attempt can follow.
		until(() -> text(login, R.id.hint_msg).equals("密码不正确"));
		type(login, R.id.username, "nobody");
		click(login, R.id.btn_login);
		until(() -> text(login, R.id.hint_msg).equals("用户不存在"));
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
		// the request fails: its message shows
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		click(login, R.id.btn_login);
		until(() -> text(login, R.id.hint_msg).contains("Connection refused"));
		assertTrue(app.getZhiyueModel().isUserAnonymous());
		// Leaving through the header back button reports RESULT_CODE_UNLOGIN to the caller.
		click(login, R.id.btn_header_left);
		assertEquals(VipLoginActivity.RESULT_CODE_UNLOGIN, shadowOf(login).getResultCode());
	}

	@Test
	public void snsLoginThroughTheAuthPage() throws Exception {
		VipLoginActivity login = open(VipLoginActivity.class);
		// not a VIP-system build: only the social logins are offered
		assertEquals(View.GONE, login.findViewById(R.id.username).getVisibility());
		assertEquals("请使用社交账号登录", text(login, R.id.sns_login_hint));
		// The QQ button turns visible only after the screen's startup work, so the test waits for
		// it before tapping a social login.
		until(() -> login.findViewById(R.id.login_qq).getVisibility() == View.VISIBLE);
		click(login, R.id.login_sina_weibo);
		// The Sina Weibo button starts the auth browser for a result; the test launches that
		// browser itself from the recorded intent.
		ShadowActivity.IntentForResult auth = started(login);
		Activity browser = launch(auth.intent).get();
		assertEquals("使用新浪微博登录", text(browser, R.id.header_title));
		WebView web = browser.findViewById(R.id.inter_web);
		// The auth page address carries the device id and the app id as query parameters.
		assertEquals("http://app-server.example/auth/connect/11?uid=" + app.getAppDeviceId() + "&app=" + app.getAppId(),
				shadowOf(web).getLastLoadedUrl());
		// the page reports a duplicate authorization, then success
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-service.example/auth/1");
		assertEquals(InternalBrowser.RESULT_AUTH_DUPLICATE, shadowOf(browser).getResultCode());
		// Feeding the duplicate result back to the login screen shows the 授权失败 dialog and leaves
		// the login screen open.
		shadowOf(login).receiveResult(auth.intent, InternalBrowser.RESULT_AUTH_DUPLICATE, null);
		assertEquals("授权失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(login.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-service.example/auth/0");
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// Success finishes the browser with RESULT_OK.
		assertTrue(browser.isFinishing());
		// the duplicate also ends the page when a redirect or the first load reaches it
		Activity again = launch(auth.intent).get();
		WebView page = again.findViewById(R.id.inter_web);
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://app-service.example/auth/1", null);
		assertEquals(InternalBrowser.RESULT_AUTH_DUPLICATE, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
		// Delivering RESULT_OK to the login screen is what finishes it as logged in with the
		// success toast.
		shadowOf(login).receiveResult(auth.intent, Activity.RESULT_OK, null);
		until(login::isFinishing);
		assertEquals(VipLoginActivity.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
		assertEquals("登陆成功", toast());
	}

	@Test
	public void termsOfUsePage() throws Exception {
		VipLoginActivity login = open(VipLoginActivity.class);
		// The agreement link opens the in-app browser on the terms page with its own header title.
		click(login, R.id.bind_sns_agree);
		Activity browser = launch(nextStarted()).get();
		assertEquals("使用协议", text(browser, R.id.header_title));
		assertEquals("http://app-terms.example/app/mp",
				shadowOf((WebView) browser.findViewById(R.id.inter_web)).getLastLoadedUrl());
	}

	@Test
	public void profileThenLogout() throws Exception {
		login();
		VipCenterActivity center = open(VipCenterActivity.class);
		assertEquals("读者小王", text(center, R.id.user_name));
		assertEquals(View.VISIBLE, center.findViewById(R.id.label_vip).getVisibility());
		// This user's profile lists three social account rows.
		assertEquals(3, ((ListView) center.findViewById(R.id.profile_info_sns_list)).getAdapter().getCount());
		click(center, R.id.btn_logout);
		// While the logout request runs the button text reads 退出中...; afterwards the screen
		// finishes and opens the login screen.
		assertEquals("退出中...", text(center, R.id.btn_logout));
		until(center::isFinishing);
		assertEquals("退出登录成功", toast());
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(app.getUserSettings().isVip());
		assertTrue(app.getZhiyueModel().isUserAnonymous());
		// The remote query shows the server also treats the session as anonymous, not only the
		// local model.
		assertTrue(app.getZhiyueModel().queryUser(ExcuteType.REMOTE, false).isAnonymous());
	}

	@Test
	public void profileClosesForAnonymousOrExpiredUser() throws Exception {
		VipCenterActivity center = open(VipCenterActivity.class);
		// With no user the screen toasts and finishes at once.
		assertEquals("用户为匿名，请重新登录", toast());
		assertTrue(center.isFinishing());
		login();
		assertTrue(app.getZhiyueModel().getUser().isVip());
		// the session's expiry counts from the user's creation time
		app.getZhiyueModel().getUser().setExpireSeconds(60);
		// The user's creation time lies more than 60 seconds back, so isVip turns false and the
		// profile closes again.
		assertFalse(app.getZhiyueModel().getUser().isVip());
		center = open(VipCenterActivity.class);
		assertTrue(center.isFinishing());
	}

	@Test
	public void renameMyself() throws Exception {
		login();
		VipInfoActivityV2 info = open(VipInfoActivityV2.class);
		click(info, R.id.profile_change_username);
		ShadowActivity.IntentForResult rename = started(info);
		// The rename screen opens for a result with the current name filled in.
		VipInfoRenameActivity screen = AppTestSupport.<VipInfoRenameActivity>launch(rename.intent).get();
		assertEquals("读者小王", ((EditText) screen.findViewById(R.id.text)).getText().toString());
		type(screen, R.id.text, "王小读");
		click(screen, R.id.btn_header_right_0);
		until(screen::isFinishing);
		assertEquals("修改昵称成功", toast());
		// The info screen updates only when it receives the rename screen's result code and
		// intent; the remote query confirms the server stored the new name.
		shadowOf(info).receiveResult(rename.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("王小读", text(info, R.id.profile_info_username));
		assertEquals("王小读", app.getZhiyueModel().queryUser(ExcuteType.REMOTE, false).getName());
	}

	@Test
	public void renameRefusedWhenBlankOrNotLoggedIn() throws Exception {
		VipInfoRenameActivity screen = open(VipInfoRenameActivity.class);
		// A name made only of spaces counts as blank and is refused with a toast right away.
		type(screen, R.id.text, "  ");
		click(screen, R.id.btn_header_right_0);
		assertEquals("字符不能为空", toast());
		type(screen, R.id.text, "新名字");
		click(screen, R.id.btn_header_right_0);
		// Without a login the server's refusal arrives as a toast and the screen stays open for
		// another try.
		until(() -> "修改昵称失败：请先登录".equals(toast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void changeAvatarFromTheCamera() throws Exception {
		login();
		VipInfoActivityV2 info = open(VipInfoActivityV2.class);
		// the VIP block shows when the membership ends
		assertEquals("2100-01-01", text(info, R.id.profile_info_expire_date));
		// Registers MediaProvider under the authority media so the camera flow's scan call finds
		// it.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		click(info, R.id.profile_change_avatar);
		// Item 0 of the avatar dialog chooses the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = started(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a PNG at the output location the camera intent named, as a camera app would.
		Files.copy(Paths.get("stubs/server-seed.png"), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = started(info);
		// The photo is then passed to the crop action, whose data URI points to a file that
		// exists.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(new File(crop.intent.getData().getPath()).exists());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// A crop result without a data bitmap is reported as 截取图片失败.
		assertEquals("截取图片失败", toast());
		Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// A result carrying a data bitmap is uploaded, and that same bitmap object ends up in the
		// avatar view.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> "上传图片成功".equals(toast()));
		String avatar = app.getZhiyueModel().queryUser(ExcuteType.REMOTE, false).getAvatar();
		// The server's avatar no longer holds the value it started with.
		assertNotEquals("img-avatar", avatar);
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.profile_info_avatar)).getDrawable())
				.getBitmap());
	}

	@Test
	public void bindAnSnsAccount() throws Exception {
		login();
		VipCenterActivity center = open(VipCenterActivity.class);
		ListView sns = center.findViewById(R.id.profile_info_sns_list);
		View row = sns.getAdapter().getView(0, null, sns);
		// Row 0 is an unbound account, so its button reads 绑定.
		assertEquals("绑定", ((Button) row.findViewById(R.id.btn_bind)).getText().toString());
		click(row, R.id.btn_bind);
		ShadowActivity.IntentForResult bind = started(center);
		assertEquals("http://app-server.example/auth/connect/11?uid=" + app.getAppDeviceId() + "&app=" + app.getAppId(),
				InternalBrowserFactory.getInputUrl(bind.intent));
		// The same bind intent is answered three ways in turn: RESULT_OK toasts success,
		// RESULT_CANCELED toasts failure, and the duplicate result opens a dialog.
		shadowOf(center).receiveResult(bind.intent, Activity.RESULT_OK, null);
		assertEquals("绑定成功", toast());
		shadowOf(center).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
		assertEquals("绑定失败", toast());
		shadowOf(center).receiveResult(bind.intent, InternalBrowser.RESULT_AUTH_DUPLICATE, null);
		// Confirming the duplicate dialog leads, after run(50), to the login screen being started
		// for a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		assertEquals(VipLoginActivity.class.getName(), started(center).intent.getComponent().getClassName());
	}

	@Test
	public void unbindAnSnsAccount() throws Exception {
		// Marks the third vendor as bound on the server before login, so row 2 shows the account
		// name and its button unbinds.
		NavigationTest.data(server).vendors.get(2).setBinded(true);
		login();
		VipCenterActivity center = open(VipCenterActivity.class);
		ListView sns = center.findViewById(R.id.profile_info_sns_list);
		View row = sns.getAdapter().getView(2, null, sns);
		assertEquals("QQ（读者小王）", ((TextView) row.findViewById(R.id.sns_name)).getText().toString());
		click(row, R.id.btn_bind);
		until(() -> "已解除绑定".equals(toast()));
		// The row is rebuilt from the adapter to see the cleared state.
		row = sns.getAdapter().getView(2, null, sns);
		assertEquals("绑定", ((Button) row.findViewById(R.id.btn_bind)).getText().toString());
	}

	@Test
	public void myMessages() throws Exception {
		login();
		// A second device comments on and likes this user's post p2, giving one new reply and one
		// like message.
		other("api/article/comment?uid=dev2&articleId=p2&text=" + enc("我也去"));
		other("api/article/like?uid=dev2&articleId=p2&like=1");
		// This user's own comment, which the my-comments list shows later.
		app.getZhiyueModel().commentArticle("a1", null, "终于开通了", false);
		// Starts the checker that fills the center's new-reply count.
		app.startNewMessageChecker();
		VipCenterActivity center = open(VipCenterActivity.class);
		until(() -> text(center, R.id.getReplysCount).equals("1条新回复"));
		click(center, R.id.replys);
		Activity replies = launch(nextStarted()).get();
		ListAdapter list = load(replies);
		assertEquals("我也去", ((CommentMessage) list.getItem(0)).getText());
		// Opening the replies list resets the checker's unread comment count to 0.
		assertEquals(0, app.getNewMessageChecker().getCalMessageCount().getComments());
		// reply to it
		list.getView(0, null, null).performClick();
		// Item 0 of the row dialog is reply, which prefills the box with 回复游客：.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("回复游客：", text(replies, R.id.text));
		type(replies, R.id.text, "回复游客：一起");
		click(replies, R.id.post_comment);
		// The reply is posted through DraftUploadService; Robolectric does not run started
		// services, so the test builds it from the started intent and delivers the start command
		// itself.
		Robolectric.buildService(DraftUploadService.class, startedService(DraftUploadService.class)).create()
				.startCommand(0, 1);
		// The second device sees the reply in its comments-to-me list once the upload has
		// finished.
		until(() -> other("api/user/commentsToMe?uid=dev2").contains("回复游客：一起"));

		click(center, R.id.messages);
		ListAdapter messages = load(launch(nextStarted()).get());
		assertEquals("游客 赞了《读者小王 的发帖》", ((Message2Me) messages.getItem(0)).getText());

		click(center, R.id.mycomments);
		ListAdapter mine = load(launch(nextStarted()).get());
		// Two entries: the reply just sent and the earlier comment, with the older one last.
		assertEquals(2, mine.getCount());
		assertEquals("终于开通了", ((MyCommentBvo) mine.getItem(1)).getText());
	}

	/** My likes and my comments page on from the footer; a page that fails is asked for again. */
	@Test
	public void myLikesAndCommentsPageOn() throws Exception {
		login();
		// Likes four articles with the app's own default query parameters, so the server counts
		// them for this user.
		for (String id : new String[] { "a1", "a3", "a4", "a5" })
			other("api/article/like?" + app.getUrlDefaultParam() + "&articleId=" + id + "&like=1");
		app.startNewMessageChecker();
		VipCenterActivity center = open(VipCenterActivity.class);
		VipMessageActivity.start(center, PersonalAdapter.Type.article, "喜欢");
		Activity likes = launch(nextStarted()).get();
		ListAdapter liked = load(likes);
		// The first page holds three likes, so the fourth arrives only after the footer tap; four
		// distinct titles show the second page repeats nothing from the first.
		assertEquals(3, liked.getCount());
		more(likes);
		until(() -> liked.getCount() == 4);
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < 4; i++)
			titles.add(((LikedArticle) liked.getItem(i)).getTitle());
		assertEquals(4, titles.size());

		// 21 comments are one more than the first page of 20.
		for (int i = 1; i <= 21; i++)
			app.getZhiyueModel().commentArticle("a1", null, "第" + i + "条", false);
		click(center, R.id.mycomments);
		Activity mine = launch(nextStarted()).get();
		ListAdapter comments = load(mine);
		assertEquals(20, comments.getCount());
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		more(mine);
		// With the proxy on a closed port the footer request fails and toasts 获取评论失败;
		// String.valueOf turns a missing toast into "null" instead of throwing.
		until(() -> String.valueOf(toast()).startsWith("获取评论失败"));
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// With the proxy port restored, the same footer tap asks for the page again, and the 21st
		// comment, the oldest, arrives last.
		more(mine);
		until(() -> comments.getCount() == 21);
		assertEquals("第1条", ((MyCommentBvo) comments.getItem(20)).getText());
	}

	/** Taps a message screen's "more" footer. */
	private static void more(Activity screen) {
		ListView list = ((LoadMoreListView) screen.findViewById(R.id.msg_list)).getRefreshableView();
		// The footer is the last row of the list's adapter; building its view and clicking it asks
		// for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void oldAccountInfoScreen() throws Exception {
		login();
		// Starts the older account screen with an expiry text and an account name, which it shows
		// after its own prefixes.
		VipInfoActivity.start(open(VipCenterActivity.class), "2100-01-01", "读者小王");
		Activity info = launch(nextStarted()).get();
		assertEquals("账号：读者小王", text(info, R.id.account_name));
		assertEquals("有效期至：2100-01-01", text(info, R.id.account_valid_date));
		click(info, R.id.btn_logout);
		until(info::isFinishing);
		// This screen's logout toast reads 退出登陆成功, unlike the center's 退出登录成功.
		assertEquals("退出登陆成功", toast());
		assertTrue(app.getZhiyueModel().isUserAnonymous());
	}

	@Test
	public void chatRoomFromTheMenuNeedsLogin() throws Exception {
		// Launching the package's launch intent starts the next screen, which the test launches as
		// the main frame.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity frame = launch(nextStarted()).get();
		ListView menu = frame.findViewById(R.id.menu_list);
		// The side menu fills asynchronously; entry 3 is the chat room, which sends the user to
		// the login gate first.
		until(() -> menu.getAdapter().getCount() == 6);
		menu.getAdapter().getView(3, null, menu).performClick();
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		Intent gate = started(frame).intent;
		// Returning RESULT_CODE_UNLOGIN from the gate refuses entry with a toast; after a real
		// login, RESULT_CODE_LOGIN on the same intent opens the chat.
		shadowOf(frame).receiveResult(gate, VipLoginActivity.RESULT_CODE_UNLOGIN, null);
		assertEquals("必须登录才允许进入聊天", toast());
		login();
		shadowOf(frame).receiveResult(gate, VipLoginActivity.RESULT_CODE_LOGIN, null);
		Activity chat = launch(nextStarted()).get();
		assertEquals("聊天", text(chat, R.id.header_title));
		// A fresh room shows only the welcome message.
		until(() -> rows(chat).equals(Arrays.asList("欢迎来到知阅聊天室，有事请留言。")));
	}

	@Test
	public void pushedChatOpensTheRoomAfterLogin() throws Exception {
		PushIntent push = new PushIntent();
		// A push of type qmid with info 1004 goes through the splash intent and ends, after login,
		// in the chat room.
		push.setType(PushTypeEnum.qmid.ordinal());
		push.setInfo("1004");
		launch(SplashActivityFactory.buildIntent(app, JsonWriter.writeValue(push), null));
		Activity frame = launch(nextStarted()).get();
		// The frame handles the push after a delay, and 300 ms of looper time lets it reach the
		// login gate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		ShadowActivity.IntentForResult gate = started(frame);
		login();
		shadowOf(frame).receiveResult(gate.intent, VipLoginActivity.RESULT_CODE_LOGIN, null);
		assertEquals(ChattingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void chatSendsTextAndShowsEachMessageOnce() throws Exception {
		login();
		ChattingActivity chat = open(ChattingActivity.class);
		until(() -> rows(chat).size() == 1);
		// Text of only newlines counts as empty and is refused with a toast.
		type(chat, R.id.text, "\n\n");
		click(chat, R.id.post_comment);
		assertEquals("内容不能为空", toast());
		// Trailing newlines are dropped from the sent text, and the input box clears at once.
		type(chat, R.id.text, "大家好\n\n");
		click(chat, R.id.post_comment);
		assertEquals("", text(chat, R.id.text));
		assertEquals("大家好 发送中...", rows(chat).get(1));
		until(() -> rows(chat).get(1).equals("大家好"));
		// The second device's list confirms the server received the message.
		assertTrue(other("api/mp/list?uid=dev2").contains("大家好"));
		// another member writes; the room's poll brings it
		other("api/mp/text?uid=dev2&text=" + enc("欢迎新朋友"));
		until(() -> rows(chat).size() > 2);
		// The sent message appears once, not again as a polled copy.
		assertEquals(Arrays.asList("欢迎来到知阅聊天室，有事请留言。", "大家好", "欢迎新朋友"), rows(chat));
	}

	@Test
	public void blockedUserPostsNothingToTheChat() throws Exception {
		login();
		// Sets the user's blockComment field to 1 directly; the chat then refuses the post with a
		// toast and adds no row.
		ReflectionHelpers.setField(app.getZhiyueModel().getUser(), "blockComment", 1);
		ChattingActivity chat = open(ChattingActivity.class);
		until(() -> rows(chat).size() == 1);
		type(chat, R.id.text, "还在吗");
		click(chat, R.id.post_comment);
		assertEquals("你已被列入应用黑名单，不能发言", toast());
		assertEquals(1, rows(chat).size());
	}

	@Test
	public void chatSendsPictureAndVoice() throws Exception {
		login();
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		ChattingActivity chat = open(ChattingActivity.class);
		until(() -> rows(chat).size() == 1);
		// Item 0 of the add dialog is the camera, as in the avatar flow.
		click(chat, R.id.btn_add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = started(chat);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("stubs/server-seed.png"), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		until(() -> rows(chat).equals(Arrays.asList("欢迎来到知阅聊天室，有事请留言。", "[图片]")));

		click(chat, R.id.btn_switch_to_voice);
		View record = chat.findViewById(R.id.btn_record);
		// A press and release with no time between them record a voice message and post it.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		until(() -> rows(chat).size() == 3 && !rows(chat).get(2).endsWith("发送中..."));
		// the shadow microphone wrote no file: the post fails, and a tap posts it again
		assertEquals("[语音] 发送失败，点击重发", rows(chat).get(2));
		ListView list = chat.findViewById(R.id.chatting_list);
		// Writes four bytes at the voice message's file path so the resend has a file to upload;
		// tapping row 2 then posts it again.
		Files.write(Paths.get(((ChattingMessage) list.getAdapter().getItem(2)).getMessage()), new byte[] { 0, 0, 0, 24 });
		list.performItemClick(null, 2, 2);
		until(() -> rows(chat).get(2).equals("[语音]"));
		assertTrue(other("api/mp/list?uid=dev2").contains("\"type\":2"));
	}
}
