/*
 * Drives the settings screen, search and the in-app browser as a user would, by tapping
 * preferences, buttons and list rows, and checks the results against the server the tests share.
 * Each new screen is taken from the intent the previous one started, read with nextStarted and
 * launched, so steps follow the app's own navigation. Dialogs and toasts are read through
 * Robolectric's shadows; dialogTitle waits for an asynchronous check's answer and dismisses it so
 * the next call sees a fresh dialog. Stopping the server turns later requests into failures for
 * the error paths.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.view.activity.CoverListActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.dormevio.zhiyue.android.ArticleTest.footer;
import static com.dormevio.zhiyue.android.ArticleTest.footerText;
import static com.dormevio.zhiyue.android.ArticleTest.list;
import static com.dormevio.zhiyue.android.ArticleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H: settings, cache, version checks and search; J: the in-app browser. */
public class SettingsTest extends AppTestSupport {

	@Test // H1
	public void settingsFromMenuKeepChoices() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity frame = launch(nextStarted()).get();
		frame.findViewById(R.id.btn_setting).performClick();
		Intent intent = nextStarted();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		PreferenceActivity settings = (PreferenceActivity) launch(intent).get();
		// Notices start switched on, and a single tap turns them off; a single tap on auto_share
		// likewise turns sharing on.
		assertTrue(app.getUserSettings().isReceiveNotification());
		click(settings, "receive_notification");
		assertFalse(app.getUserSettings().isReceiveNotification());
		click(settings, "auto_share");
		assertTrue(app.autoShare());
		click(settings, "article_font_size");
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the size list is 大, which the app maps to WebSettings.TextSize.LARGER.
		shadowOf(sizes).clickOnItem(2);
		// the list posts its dismissal on the dialog's window, which Robolectric does not run
		sizes.dismiss();
		// The summary updates asynchronously after the choice, hence the wait.
		until(() -> "大".equals(settings.findPreference("article_font_size").getSummary()));
		assertEquals(WebSettings.TextSize.LARGER, app.getArticleFontSize());
		// the article reader takes the size
		until(() -> ArticleTest.find(frame.getWindow().getDecorView(), ArticleTest.A1) != null);
		ArticleTest.row(frame, ArticleTest.A1).performClick();
		WebView page = launch(nextStarted()).get().findViewById(R.id.article_content);
		// LARGER reaches the article's WebView as a text zoom of 150 percent.
		assertEquals(150, page.getSettings().getTextZoom());
	}

	@Test // H2: files and caches go; the log, css and image caches and the clip list stay
	public void clearCache() throws Exception {
		File cache = app.getSystemManager().getAppCacheDir();
		// Six files hold 2048 + 5 × 10 = 2098 bytes, about 2.05 KB, so before clearing the summary
		// begins with 2.
		File junk = write(new File(cache, "junk"), 2048), feed = write(new File(cache, "feeds/1001"), 10);
		File css = write(new File(cache, AppSettings.CACHE_CSS_DIR + "/article.css"), 10);
		File image = write(new File(cache, AppSettings.CACHE_IMAGE_DIR + "/x"), 10);
		File clips = new File(cache, AppSettings.CACHE_APPCLIP_DIR);
		File list = write(new File(clips, "list"), 10), clip = write(new File(clips, "1001/items"), 10);
		PreferenceActivity settings = (PreferenceActivity) launch(new Intent(app, SettingActivity.class)).get();
		Preference pref = settings.findPreference("clear_cache");
		assertTrue(pref.getSummary().toString().startsWith("当前缓存:2."));
		click(settings, "clear_cache");
		// Clearing shows a progress dialog the user cannot cancel; it must be gone once the
		// summary reads 0.0K.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在清除缓存...", shadowOf(progress).getMessage().toString());
		assertFalse(shadowOf(progress).isCancelable());
		until(() -> "当前缓存:0.0K".equals(pref.getSummary().toString()));
		assertFalse(progress.isShowing());
		// Deleted are the loose file, the feeds directory and the per-clip directory; kept are the
		// css file, the clip list and the image directory, whose content is emptied.
		assertFalse(junk.exists() || feed.getParentFile().exists() || clip.getParentFile().exists());
		assertTrue(css.exists() && list.exists() && image.getParentFile().exists());
		assertFalse(image.exists());
	}

	@Test // H3 by hand: no new version, an optional update downloaded for the installer, an error
	public void manualUpdateCheck() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) launch(new Intent(app, SettingActivity.class)).get();
		// With the version as installed, the server's answer is that no newer one exists.
		click(settings, "check_update");
		assertEquals("正在检查更新...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("已是最新版本", dialogTitle());

		// Lowering the installed version name to 0.9 makes the server's 1.0 a newer, optional
		// update.
		installed("0.9");
		click(settings, "check_update");
		assertEquals("检测到新版本 （版本号 1.0）", dialogTitle());
		// Accepting downloads the package in the background and hands it to the installer as an
		// APK-typed intent pointing at a non-empty file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "正在后台自动更新...".equals(toast()));
		Intent installer = nextStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);

		// With the server stopped the check gets no answer and reports failure.
		server.stop();
		click(settings, "check_update");
		assertEquals("检查更新失败", dialogTitle());
	}

	@Test // H3 on start: the check runs once; a version below the forced one cannot be dismissed
	public void startCheckShowsForcedUpdate() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Keeps the main-screen intent so it can be launched after the installed and forced
		// versions are changed.
		Intent main = nextStarted();
		installed("0.9");
		// the startup's answer names 1.0 as the oldest version that still works
		app.getZhiyueModel().appVerion().setForceVersion("1.0");
		// The flag is set before the main screen opens and cleared by its check, which is what
		// keeps the check to one run.
		assertTrue(app.getUserSettings().isNeedCheckUpdate());
		launch(main);
		// the check starts 100 ms after the main screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("抱歉，你安装的应用版本太旧，需要安装最新版才能正常使用！", dialogTitle());
		// A forced update cannot be cancelled; its negative button exits the app.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertEquals("退出应用", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertFalse(app.getUserSettings().isNeedCheckUpdate());
	}

	@Test // H4, C2: results a page at a time, none for an unknown word; a result opens its article
	public void searchArticles() throws Exception {
		Activity search = launch(new Intent(app, SearchResultActivity.class)).get();
		EditText keyword = search.findViewById(R.id.search_keyword);
		// Searching with an empty keyword is refused with a toast.
		search.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("请输入关键字", toast());
		keyword.setText("火星");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An unknown word gives no results, shown by the footer text 暂无内容.
		until(() -> "暂无内容".equals(footerText(search)));
		keyword.setText("开");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The word 开 fills a first page of three rows with a 更多 footer; tapping it loads one more
		// row and ends the list.
		until(() -> "更多".equals(footerText(search)) && rows(search) == 3);
		footer(search).performClick();
		until(() -> "没有更多了".equals(footerText(search)));
		assertEquals(4, rows(search));
		ListView list = list(search);
		// Positions count list headers, so headers + 1 is the second result row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals("加载文章中，请稍候...", toast());
		Intent intent = nextStarted();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("家用路由器怎么放信号最好", text(launch(intent).get(), R.id.article_title));
	}

	@Test // C10: the settings share the app with the server's text and the app's QR picture
	public void shareTheAppFromSettings() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Drains the main-screen intent the splash started, so the next one read comes from the
		// settings.
		nextStarted();
		PreferenceActivity settings = (PreferenceActivity) launch(new Intent(app, SettingActivity.class)).get();
		click(settings, "share_app");
		Intent intent = nextStarted();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("img-qr", intent.getStringExtra("shareQr"));
		Activity share = launch(intent).get();
		assertEquals(" 我在用知阅看新闻和社区，一起来吧。", text(share, R.id.static_content));
		share.findViewById(R.id.btn_header_right_0).performClick();
		// Sending finishes the share screen and confirms with a toast.
		until(share::isFinishing);
		assertEquals("分享成功", toast());
	}

	@Test // H5: the text typed in the settings is sent; a send that fails says so
	public void feedbackFromSettings() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) launch(new Intent(app, SettingActivity.class)).get();
		sendFeedback(settings, "字体再大一点");
		until(() -> "反馈成功".equals(toast()));
		// Stopping the server makes the second send fail.
		server.stop();
		sendFeedback(settings, "还有一点");
		until(() -> "反馈失败".equals(toast()));
	}

	@Test // H6: the settings open the past covers
	public void pastCoversFromSettings() throws Exception {
		PreferenceActivity settings = (PreferenceActivity) launch(new Intent(app, SettingActivity.class)).get();
		click(settings, "cover_list");
		Intent intent = nextStarted();
		assertEquals(CoverListActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = launch(intent).get().findViewById(R.id.list);
		until(() -> list.getAdapter() != null);
		assertEquals("本周封面", CommunityTest.text(list.getAdapter().getView(0, null, list), R.id.article_item_title));
	}

	@Test // J1: the page with its parameter, the footer buttons, the auth result pages
	public void inAppBrowser() throws Exception {
		InternalBrowserFactory.start(Robolectric.setupActivity(Activity.class), "本地新闻和社区服务的使用协议", "http://app-terms.example/app/mp?v=1", true, true,
				"uid=7", "1001", true);
		Activity browser = launch(nextStarted()).get();
		// The 14-character title shows as its first 12 characters followed by three dots.
		assertEquals("本地新闻和社区服务的使用...", text(browser, R.id.header_title));
		WebView web = browser.findViewById(R.id.inter_web);
		ShadowWebView page = shadowOf(web);
		// The parameter is joined with & because the URL already carries a query string.
		assertEquals("http://app-terms.example/app/mp?v=1&uid=7", page.getLastLoadedUrl());
		// Before any page has loaded, button 3 has no URI to open and only shows a toast.
		browser.findViewById(R.id.footer_btn_3).performClick();
		assertEquals(app.getString(R.string.errmsg_internal_browser_activity_uri_unavailable), toast());
		// Robolectric's WebView reports a page's load to the app only when asked to
		page.performSuccessfulPageLoadClientCallbacks();
		// Loading the last URL again now runs the client callbacks, whose page-finished step hides
		// the header progress.
		web.loadUrl(page.getLastLoadedUrl());
		until(() -> !browser.findViewById(R.id.header_progress).isShown());
		browser.findViewById(R.id.footer_btn_0).performClick();
		assertEquals(1, page.getReloadInvocations());
		// Once a page has loaded, button 3 hands its URL to the system as ACTION_VIEW; button 0
		// before it reloads the page once.
		browser.findViewById(R.id.footer_btn_3).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app-terms.example/app/mp?v=1&uid=7", view.getDataString());
		// An auth result URL ending in 0 closes the browser with RESULT_OK.
		web.loadUrl("http://app-service.example/auth/0?uid=7");
		until(browser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

		// Started for a result with the last argument false, which the intent carries as
		// enable_footer and the screen obeys by hiding its footer.
		InternalBrowserFactory.startForResult(browser, "绑定", "http://app-server.example/auth/connect/11", 1, false);
		Intent intent = nextStarted();
		assertFalse(intent.getBooleanExtra("enable_footer", true));
		Activity bind = launch(intent).get();
		assertFalse(bind.findViewById(R.id.footer).isShown());
		// The client is called directly, as the WebView would for a followed link; auth/1 ends the
		// screen with RESULT_AUTH_DUPLICATE.
		shadowOf((WebView) bind.findViewById(R.id.inter_web)).getWebViewClient().shouldOverrideUrlLoading(
				(WebView) bind.findViewById(R.id.inter_web), "http://app-service.example/auth/1");
		assertEquals(InternalBrowser.RESULT_AUTH_DUPLICATE, shadowOf(bind).getResultCode());
	}

	/* ---------- helpers ---------- */

	/** Taps a preference in the settings list, as the user does. */
	static void click(PreferenceActivity settings, String key) {
		// Rows are matched by identity against the list adapter's items, so the tap hits this very
		// preference; a key not shown in the list fails with an AssertionError naming it.
		Preference pref = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(key);
	}

	static void sendFeedback(PreferenceActivity settings, String text) {
		// The tap opens the text preference's dialog; the text goes into its field and the
		// positive button sends it.
		click(settings, "feedback");
		((EditTextPreference) settings.findPreference("feedback")).getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The title of the dialog shown once the check has answered. */
	static String dialogTitle() throws Exception {
		// A one-element array lets the waiting lambda keep the dialog it found.
		final Dialog[] dialog = new Dialog[1];
		// ProgressDialog is an AlertDialog too, so it is skipped until the check's answer replaces
		// it.
		until(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
				&& !(dialog[0] instanceof ProgressDialog));
		String title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
		// Dismissing keeps the next call from returning this same dialog, since a dismissed one no
		// longer counts as showing.
		dialog[0].dismiss();
		return title;
	}

	void installed(String versionName) {
		// Changes the version name in the shadow package manager's info for this package, the
		// installed version the update check compares.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	static File write(File file, int bytes) throws Exception {
		// Parent directories are made first; the file is filled with the given number of zero
		// bytes.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}
}
