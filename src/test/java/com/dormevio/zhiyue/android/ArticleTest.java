/*
 * Drives the article screens end to end under Robolectric against the in-process content server
 * from AppTestSupport. Each test starts the main screen, taps feed rows, launches whatever
 * activity or service the app queued, and checks the screen or what the server reports afterwards.
 * The helpers chain together: main() waits for the feed, open() taps a row and starts the article,
 * comments() opens its comment list, and sendDraft() runs the queued upload service until its
 * success toast appears. Login goes straight through the app model, so a test calls login() before
 * the step that needs a signed-in reader.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C: reading an article, its comments, likes and sharing. */
public class ArticleTest extends AppTestSupport {
	/**
	 * The two seeded feed titles; find() matches text exactly, so these must equal what the server
	 * serves, and A2 must be an article the reader never likes.
	 */
	static final String A1 = "城市新地铁线今日开通", A2 = "周末天气：晴转多云";

	@Test // C1
	public void feedRowOpensArticle() throws Exception {
		Activity article = open(main(), A1);
		assertEquals(A1, text(article, R.id.article_title));
		assertEquals("暂无评论", text(article, R.id.comment_count));
		// The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the last
		// call, so body text and the stylesheet link can be checked without rendering.
		String html = shadowOf((WebView) article.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("首班车六点发出") && html.contains("css/article.css"));
		// C11: this build shows no ads, so the ad slot stays uninflated
		assertTrue(article.findViewById(R.id.ad_holder) instanceof ViewStub);
	}

	@Test // C2: an id opens its article; a blank id is refused, an unknown one opens nothing
	public void articleById() throws Exception {
		// The main frame is the jumper's context, so any screen it starts lands in the app's
		// started-activity queue.
		ArticleJumper jumper = new ArticleJumper(app, main(), false);
		jumper.gotoArticleAction("");
		assertEquals("文章链接不存在", toast());
		// An unknown id only shows the loading toast here; the 200 ms run below is what shows it
		// never starts a screen.
		jumper.gotoArticleAction("a404");
		assertEquals("加载文章中，请稍候...", toast());
		jumper.gotoArticleAction("a5");
		Intent intent = nextStarted();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("手机电池寿命的五个误区", text(launch(intent).get(), R.id.article_title));
		// nextStarted() has already taken the a5 intent, so after background work runs the queue
		// must be empty, meaning the a404 lookup started nothing.
		run(200);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test // C3: the server marks this article a photo article (action 2)
	public void photoGridOpensFullScreenGallery() throws Exception {
		// The row is clicked directly instead of through open(), because this article opens the
		// photo grid rather than ArticleActivity.
		row(main(), A2).performClick();
		Intent intent = nextStarted();
		assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
		Activity grid = launch(intent).get();
		assertEquals(A2, text(grid, R.id.header_title));
		GridView cells = grid.findViewById(R.id.grid);
		assertEquals(1, cells.getAdapter().getCount());
		// The first cell is built through the adapter and clicked; with one photo the gallery that
		// follows shows page 1 of 1.
		cells.getAdapter().getView(0, null, cells).performClick();
		intent = nextStarted();
		assertEquals(ArticleGallaryActivity.class.getName(), intent.getComponent().getClassName());
		Activity gallery = launch(intent).get();
		assertEquals(A2, text(gallery, R.id.header_title));
		assertEquals("1/1", text(gallery, R.id.page_num));
	}

	@Test // C4: an anonymous like asks for a login first; a like counts once, an unlike undoes it
	public void likeAfterLoginAndUnlike() throws Exception {
		Activity article = open(main(), A1);
		article.findViewById(R.id.btn_like).performClick();
		Intent login = nextStarted();
		assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
		// The model logs in first, then the login result is handed to the article as the system
		// would on return, and the article carries out the pending like.
		login();
		shadowOf(article).receiveResult(login, VipLoginActivity.RESULT_CODE_LOGIN, null);
		// The article sets result code 1 once the like completes, so waiting on it avoids reading
		// the server too early.
		until(() -> shadowOf(article).getResultCode() == 1);
		// Read back from the server, not the screen: 1 means this reader likes it, and the total
		// is 1.
		ArticleBvo a1 = reload("a1");
		assertEquals(1, a1.getLike());
		assertEquals(1, a1.getStat().getLikes());

		// Clears the result code so the next wait sees a fresh 1 from the unlike, not the one left
		// by the like.
		article.setResult(0);
		article.findViewById(R.id.btn_like).performClick();
		until(() -> shadowOf(article).getResultCode() == 1);
		a1 = reload("a1");
		// After the unlike the reader's mark is -1 and the total falls back from 1 to 0.
		assertEquals(-1, a1.getLike());
		assertEquals(0, a1.getStat().getLikes());
	}

	@Test // C5 text, C6: the comment is sent in the background and listed
	public void textCommentIsSentAndListed() throws Exception {
		Activity frame = main();
		login();
		Activity article = open(frame, A1);
		((EditText) article.findViewById(R.id.text)).setText("支持地铁");
		// Posting only queues DraftUploadService; nothing reaches the server until sendDraft()
		// runs it.
		article.findViewById(R.id.post_comment).performClick();
		sendDraft();
		Activity comments = comments(article);
		until(() -> rows(comments) == 1);
		assertEquals("支持地铁", comment(comments, 0).getText());
		assertEquals("读者小王", comment(comments, 0).getUserName());
		// the keyboard's send key posts as well, and empties the box
		EditText input = article.findViewById(R.id.text);
		input.setText("希望早日延长");
		// The send key posts through the same path, clearing the box and queuing another upload
		// that this test leaves unrun.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", input.getText().toString());
		assertEquals(DraftUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test // C5: an empty comment and an anonymous one are refused
	public void commentRefusedWhenEmptyOrAnonymous() throws Exception {
		Activity article = open(main(), A1);
		article.findViewById(R.id.post_comment).performClick();
		assertEquals("评论内容不能为空", toast());
		((EditText) article.findViewById(R.id.text)).setText("匿名评论");
		article.findViewById(R.id.post_comment).performClick();
		// The non-empty text passes the first check, so the refusal here comes from the missing
		// login, which also opens the login screen.
		assertEquals("必须先登陆才能评论", toast());
		assertEquals(VipLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// No upload service was queued for either refused comment.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test // C5 voice, C8: a held record button uploads the clip; its row plays it, pauses and goes on
	public void voiceCommentRecordedAndPlayed() throws Exception {
		// the speaker: any clip plays for 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The create listener captures each new player so the test can read isPlaying() on the one
		// the row creates.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		Activity frame = main();
		login();
		Activity article = open(frame, A1);
		article.findViewById(R.id.btn_switch_to_voice).performClick();
		View record = article.findViewById(R.id.btn_record);
		assertTrue(record.isShown());
		// A down then an up on the record button records one clip and queues its upload.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// the microphone's recording
		Files.write(new File(clip(shadowOf(app).peekNextStartedService())).toPath(), new byte[] { 1, 2, 3 });
		sendDraft();
		Activity comments = comments(article);
		until(() -> rows(comments) == 1);
		// Type 1 marks the listed comment as a voice comment.
		assertEquals(1, comment(comments, 0).getType());
		View row = rowView(comments, 0);
		assertEquals("1\"", ((TextView) row.findViewById(R.id.comment_length)).getText().toString());
		row.findViewById(R.id.btn_play).performClick();
		// Playback starts only after the clip is fetched and prepared, so the test waits rather
		// than checking right after the click.
		until(() -> player[0] != null && player[0].isPlaying());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pause).getVisibility());
		row.findViewById(R.id.btn_pause).performClick();
		assertFalse(player[0].isPlaying());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_continue).getVisibility());
		row.findViewById(R.id.btn_continue).performClick();
		assertTrue(player[0].isPlaying());
		// Continue hides itself once playback resumes.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_continue).getVisibility());
	}

	@Test // C5 voice: each press records its own file; a clip that reaches the limit, or whose touch is taken away, is posted once
	public void eachVoiceClipPostedOnceFromItsOwnFile() throws Exception {
		Activity frame = main();
		login();
		Activity article = open(frame, A1);
		article.findViewById(R.id.btn_switch_to_voice).performClick();
		View record = article.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// The first clip's path, taken off the queue so later checks see only the next uploads.
		String first = clip(shadowOf(app).getNextStartedService());
		run(20);
		touch(record, MotionEvent.ACTION_DOWN);
		// the microphone reaches 60 s before the finger lifts
		Object recorder = ReflectionHelpers.getField(shadowOf(record).getOnTouchListener(), "audioRecorder");
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "recorder");
		MediaRecorder.OnInfoListener info = ReflectionHelpers.getField(shadowOf(mic), "infoListener");
		info.onInfo(mic, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		touch(record, MotionEvent.ACTION_UP);
		// The clip that hit the limit is posted from a new file, not the first one.
		assertNotEquals(first, clip(shadowOf(app).getNextStartedService()));
		// Lifting the finger after the limit must not post that clip a second time.
		assertNull(shadowOf(app).getNextStartedService());
		run(20);
		touch(record, MotionEvent.ACTION_DOWN);
		// A cancelled touch still posts its clip, again from its own file.
		touch(record, MotionEvent.ACTION_CANCEL);
		assertNotEquals(first, clip(shadowOf(app).getNextStartedService()));
	}

	@Test // C8: a clip that cannot be downloaded
	public void voiceCommentDownloadFails() throws Exception {
		Activity frame = main();
		login();
		File clip = File.createTempFile("clip", ".m4a");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		// The voice comment is uploaded through the model directly so the list has one voice row
		// without driving the recorder.
		app.getZhiyueModel().uploadAudio(clip.getPath(), "m4a", "2", "a1", null, "");
		Activity comments = comments(open(frame, A1));
		until(() -> rows(comments) == 1);
		View row = rowView(comments, 0);
		// Stopping the server after the row is built makes the clip download fail when play is
		// pressed.
		server.stop();
		row.findViewById(R.id.btn_play).performClick();
		until(() -> "请检查网络配置".equals(toast()));
		// After the failure the row returns to its idle state: play shown, pause hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_pause).getVisibility());
	}

	@Test // C6: ten comments a page, then the rest, then no more
	public void commentListPages() throws Exception {
		Activity frame = main();
		login();
		// Eleven comments posted oldest first, one more than a page.
		for (int i = 1; i <= 11; i++)
			app.getZhiyueModel().commentArticle("a1", null, "第" + i + "条", false);
		Activity comments = comments(open(frame, A1));
		until(() -> rows(comments) == 10);
		// The list is newest first, so the first row is the eleventh comment posted.
		assertEquals("第11条", comment(comments, 0).getText());
		// The footer is the adapter's last item; clicking it loads the next page, here the one
		// remaining comment.
		footer(comments).performClick();
		until(() -> rows(comments) == 11);
		assertEquals("第1条", comment(comments, 10).getText());
		footer(comments).performClick();
		// A third page is empty, so the footer switches to its no-more text and the count stays at
		// 11.
		until(() -> "没有更多了".equals(footerText(comments)));
		assertEquals(11, rows(comments));
	}

	@Test // C7: a tapped comment offers reply and report
	public void commentReplyAndReport() throws Exception {
		Activity frame = main();
		login();
		app.getZhiyueModel().commentArticle("a1", null, "第一条", false);
		Activity comments = comments(open(frame, A1));
		until(() -> rows(comments) == 1);
		ListView list = list(comments);
		int first = list.getHeaderViewsCount();
		// Item positions count header views, so the first comment sits at the header count.
		list.performItemClick(rowView(comments, 0), first, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the dialog is report.
		shadowOf(dialog).clickOnItem(1);
		until(() -> "举报成功".equals(toast()));

		list.performItemClick(rowView(comments, 0), first, 0);
		// Item 0 is reply, which prefills the comment box with a mention of the author.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EditText input = comments.findViewById(R.id.text);
		assertEquals("回复  @ 读者小王：", input.getText().toString());
		input.append("同意");
		comments.findViewById(R.id.post_comment).performClick();
		sendDraft();
		// The header's refresh reloads the list so the reply just sent appears.
		comments.findViewById(R.id.header_refresh).performClick();
		until(() -> rows(comments) == 2);
		assertEquals("回复  @ 读者小王：同意", comment(comments, 0).getText());
	}

	@Test // C9: sharing asks for a bound account first; the text is limited to 140 characters
	public void shareToBoundAccounts() throws Exception {
		Activity frame = main();
		login();
		Activity article = open(frame, A1);
		// With no bound account, share opens the account-binding screen first; result 1 from it
		// lets sharing go on.
		article.findViewById(R.id.btn_share).performClick();
		Intent bind = nextStarted();
		assertEquals(SettingSNSConnectionActivity.class.getName(), bind.getComponent().getClassName());
		shadowOf(article).receiveResult(bind, 1, null);
		Intent intent = nextStarted();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		Activity share = launch(intent).get();
		assertEquals(" " + A1, text(share, R.id.static_content));
		// The fixed content is a space plus the 10-character title, 11 in all, so 140 - 11 = 129
		// characters remain.
		assertEquals("129", text(share, R.id.count_num));
		EditText comment = share.findViewById(R.id.edit_share_comment);
		// 130 + 11 = 141, one over 140, so the label switches to over-limit and the count shows 1.
		comment.setText("好".repeat(130));
		assertEquals("已超出", text(share, R.id.count_desc));
		assertEquals("1", text(share, R.id.count_num));
		share.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("分享失败", toast());
		// The over-long share is refused and the server's share count stays at 0.
		assertEquals(0, reload("a1").getStat().getShares());
		comment.setText("值得一看");
		share.findViewById(R.id.btn_header_right_0).performClick();
		// A successful share finishes the screen; its toast is read only after that.
		until(share::isFinishing);
		assertEquals("分享成功", toast());
		assertEquals(1, reload("a1").getStat().getShares());
	}

	@Test // C12
	public void likedArticleInMyLikes() throws Exception {
		Activity frame = main();
		login();
		Activity article = open(frame, A1);
		// Already logged in, so the like goes straight through without the login screen.
		article.findViewById(R.id.btn_like).performClick();
		until(() -> shadowOf(article).getResultCode() == 1);
		frame.findViewById(R.id.menu_header).performClick();
		Intent intent = nextStarted();
		assertEquals(VipCenterActivity.class.getName(), intent.getComponent().getClassName());
		// My likes opens another MainFrameActivity that lists the liked articles.
		launch(intent).get().findViewById(R.id.mylikes).performClick();
		intent = nextStarted();
		assertEquals(MainFrameActivity.class.getName(), intent.getComponent().getClassName());
		Activity likes = launch(intent).get();
		until(() -> find(likes.getWindow().getDecorView(), A1) != null);
		// A2 was never liked, so it must not appear.
		assertNull(find(likes.getWindow().getDecorView(), A2));
	}

	/* ---------- helpers ---------- */

	/** The main screen after the launcher, with its feed shown. */
	Activity main() throws Exception {
		// The launch activity is started first; the screen it starts next is taken from the queue
		// and started as the main frame.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity frame = launch(nextStarted()).get();
		// A visible A1 title means the feed has loaded from the server.
		until(() -> find(frame.getWindow().getDecorView(), A1) != null);
		return frame;
	}

	/** The seeded reader logs in (this build offers only SNS login on the login screen). */
	void login() throws Exception {
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
	}

	static View row(Activity frame, String title) {
		// If the title isn't shown, find() returns null and the walk below fails with a
		// NullPointerException.
		View row = find(frame.getWindow().getDecorView(), title);
		// Walks up from the title view to the ancestor tagged with a CardMetaAtom, the feed row
		// whose click opens the article.
		while (!(row.getTag() instanceof CardMetaAtom))
			row = (View) row.getParent();
		return row;
	}

	/** Taps the feed row of a title and starts the article screen it opens. */
	Activity open(Activity frame, String title) throws Exception {
		row(frame, title).performClick();
		Intent intent = nextStarted();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		return launch(intent).get();
	}

	/** The article's comment list, from its comment button. */
	Activity comments(Activity article) throws Exception {
		article.findViewById(R.id.btn_comment).performClick();
		Intent intent = nextStarted();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		return launch(intent).get();
	}

	/** Runs the upload service the app started, as the system would, until the draft is sent. */
	void sendDraft() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DraftUploadService.class.getName(), intent.getComponent().getClassName());
		// Creates the service and delivers one start command (flags 0, start id 1), as the system
		// would.
		Robolectric.buildService(DraftUploadService.class, intent).create().startCommand(0, 1);
		// String.valueOf turns a missing toast into the text "null", so the wait keeps polling
		// instead of throwing.
		until(() -> String.valueOf(toast()).endsWith("发送成功"));
	}

	static void touch(View view, int action) {
		// A touch at (1, 1) stamped with the current uptime; the down time of 0 is not used by the
		// record button checks here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** The audio file of a voice comment draft the app started uploading. */
	static String clip(Intent draft) {
		assertEquals(DraftUploadService.class.getName(), draft.getComponent().getClassName());
		// Takes the first run of non-quote characters ending in .m4a from the draft extra, which
		// is the clip's file path.
		Matcher path = Pattern.compile("[^\"]+\\.m4a").matcher(draft.getStringExtra("draft"));
		assertTrue(path.find());
		return path.group();
	}

	ArticleBvo reload(String id) throws Exception {
		return JsonParser.getValueEx(app.getZhiyueModel().getArticleDetailJSONFromId(id), ArticleBvo.class);
	}

	/* the list (R.id.list) of a screen: its rows less header and footer, its items, its "more" footer */

	static ListView list(Activity screen) {
		// LoadMoreListView wraps a ListView; rows, headers and the footer all live in the inner
		// one.
		return ((LoadMoreListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	static int rows(Activity screen) {
		ListView list = list(screen);
		// The adapter count includes header and footer views; with one of each and 10 comments, 12
		// - 1 - 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static ArticleComment comment(Activity comments, int i) {
		return (ArticleComment) list(comments).getItemAtPosition(list(comments).getHeaderViewsCount() + i);
	}

	static View rowView(Activity screen, int i) {
		ListView list = list(screen);
		// Builds a fresh view for the row through the adapter, not the one on screen, so its
		// buttons run the adapter's handlers.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static View footer(Activity screen) {
		ListView list = list(screen);
		// The footer is always the adapter's last item.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String footerText(Activity screen) {
		return ((TextView) footer(screen).findViewById(R.id.load_more)).getText().toString();
	}

	static View find(View view, String text) {
		// Only a shown TextView with exactly this text matches; the search is depth-first and
		// returns the first match.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
