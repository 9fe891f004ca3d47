/*
 * Exercises the community screens under Robolectric, both logged in and anonymous, against the
 * ContentServer held in server. The helpers at the top do the shared work. They unwrap the feed's
 * LoadMoreListView into its inner ListView, count and bind post rows without header or footer
 * views, and find dialog entries by their exact text. openCommunity starts the feed from a bare
 * host activity and returns once a given number of posts is bound. Posts, drafts and reposts leave
 * through DraftUploadService, which runService starts by hand before waiting for its closing
 * toast; remoteFeed then reads the server's first page directly to check what really arrived.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityPostActivity;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.draft.DraftActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.server.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D: the community feed, its filters, posting, drafts, row actions, the more menu, messages and the block list. */
public class CommunityTest extends AppTestSupport {

	/**
	 * Logs in through the model rather than the login screen, so a test starts signed in without
	 * driving any UI.
	 */
	void login() throws Exception {
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
	}

	/**
	 * A plain Activity, fully set up, used only as the context other screens are started from or
	 * intents are built with.
	 */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The feed and list screens wrap their list in a LoadMoreListView, and tests need the inner
	 * ListView to reach its adapter.
	 */
	static ListView list(Activity a, int id) {
		return ((LoadMoreListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Counts posts only. For example, an adapter of 4 entries with one header view and one footer
	 * view gives 2.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the adapter binds it, its listeners set. */
	static View row(ListView lv, int i) {
		// Adding the header count makes index 0 the first post whatever headers the list has.
		// Passing null as the recycled view makes the adapter build a fresh row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view under root showing exactly this text, or null. */
	static View find(View root, String s) {
		// Depth-first search in child order that returns the first match. A view that is neither a
		// matching TextView nor a ViewGroup ends its branch with null.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), s);
			if (v != null)
				return v;
		}
		return null;
	}

	static View filterEntry(Activity a, String name) {
		// The entry is searched in the latest dialog's window, so it is null when the current user
		// is not offered that filter, and the caller's performClick then throws.
		a.findViewById(R.id.filter).performClick();
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog; its listener runs from the looper. */
	static void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		run(0);
	}

	static void runService(Intent intent, String toast) throws Exception {
		// Checking the intent first makes a post sent to another service fail here rather than
		// during the wait for a toast.
		assertEquals(DraftUploadService.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is created and
		// given one start command here, with flags 0 and start id 1.
		Robolectric.buildService(DraftUploadService.class, intent).create().startCommand(0, 1);
		// The service reports its outcome only as a toast, so the wait ends once toast() gives the
		// expected text.
		until(() -> toast.equals(toast()));
	}

	/** A small real PNG file. */
	static String png(File dir, String name) throws Exception {
		File f = new File(dir, name);
		// An 8 by 8 RGB image written as PNG, so the post screen receives a file that decodes as a
		// picture.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	ContribList remoteFeed() throws Exception {
		// Page "1" with a page size of 20 across all types, fetched as REMOTE so the answer comes
		// from the server rather than from what the screen has shown.
		return app.getZhiyueModel().getContribManagers().queryNewContribList(ExcuteType.REMOTE, ContribType.ALL, "20",
				"1");
	}

	Activity openCommunity(int posts) throws Exception {
		// The factory starts the feed from a throwaway host, and the intent it records is then
		// launched as the real screen.
		CommunityActivityFactory.start(host(), false, "社区", true);
		Activity a = launch(nextStarted()).get();
		ListView lv = list(a, R.id.main_list);
		// Loading is asynchronous, so this returns only once the expected number of posts is
		// bound.
		until(() -> rows(lv) == posts);
		return a;
	}

	static void assertStarted(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void feedShowsPostsFiltersAndRefreshes() throws Exception {
		login();
		Activity a = openCommunity(2);
		ListView lv = list(a, R.id.main_list);
		assertEquals("社区", text(a, R.id.header_title));
		// the pinned notice first
		assertEquals("社区公告：本周六上午在小区广场有旧物交换。", text(row(lv, 0), R.id.contrib_text));
		assertEquals("邻居老李", text(row(lv, 1), R.id.contrib_author));

		// Each of these two filters reloads the list and puts its own name in the header; each
		// leaves one post here.
		filterEntry(a, "只看精华").performClick();
		until(() -> "只看精华".equals(text(a, R.id.header_title)) && rows(lv) == 1);
		assertEquals("邻居老李", text(row(lv, 0), R.id.contrib_author));
		filterEntry(a, "我发布的").performClick();
		until(() -> "我发布的".equals(text(a, R.id.header_title)) && rows(lv) == 1);
		assertEquals("读者小王", text(row(lv, 0), R.id.contrib_author));
		// These two entries open other screens instead of filtering, so the header keeps the last
		// filter's name, as checked below.
		filterEntry(a, "全部动态").performClick();
		assertStarted(ContribMessageActivity.class, nextStarted());
		filterEntry(a, "屏蔽列表").performClick();
		assertStarted(BlockListActivity.class, nextStarted());
		assertEquals("我发布的", text(a, R.id.header_title));

		// back to all: the cached list shows until a refresh reloads it from the server
		app.getZhiyueModel().postContribute("新来的帖子", null, "");
		filterEntry(a, "全部帖子").performClick();
		until(() -> "社区".equals(text(a, R.id.header_title)));
		// Switching back alone shows the two cached posts.
		assertEquals(2, rows(lv));
		a.findViewById(R.id.header_refresh).performClick();
		until(() -> rows(lv) == 3);
		// The new post lands under the pinned notice, at index 1.
		assertEquals("新来的帖子", text(row(lv, 1), R.id.contrib_text));
	}

	@Test
	public void serverDownKeepsTheListsAndSaysSo() throws Exception {
		login();
		Activity a = openCommunity(2);
		ListView lv = list(a, R.id.main_list);
		// The port is kept so the server can come back at the address the app already uses.
		int port = server.getPort();
		server.stop();
		a.findViewById(R.id.header_refresh).performClick();
		// The refresh fails with a toast, and the rows already shown remain.
		until(() -> toast() != null);
		assertEquals(2, rows(lv));
		filterEntry(a, "全部动态").performClick();
		launch(nextStarted());
		until(() -> "加载失败".equals(toast()));
		// Cleared so the block list's failure is awaited anew rather than matched by the message
		// screen's toast.
		ShadowToast.reset();
		filterEntry(a, "屏蔽列表").performClick();
		launch(nextStarted());
		until(() -> "加载失败".equals(toast()));
		// the server is back: a pull on the feed loads it again
		server = ContentServer.start(port);
		LoadMoreListView pull = a.findViewById(R.id.main_list);
		// setRefreshing starts a pull as a user would; isRefreshing turning false shows the load
		// against the restored server has completed.
		pull.setRefreshing();
		until(() -> !pull.isRefreshing());
	}

	@Test
	public void recreatedFeedLetsGoOfItsBadge() throws Exception {
		login();
		CommunityActivityFactory.start(host(), false, "社区", true);
		ActivityController<Activity> controller = launch(nextStarted());
		Activity old = controller.get();
		// recreate builds a new instance, and the old one is kept to see whether it still reacts.
		controller.recreate();
		TextView bar = old.findViewById(R.id.notification);
		// The old bar is shown by hand before the contrib badge is cleared. Its staying visible
		// shows the old instance no longer acts on the clear broadcast after being recreated.
		bar.setVisibility(View.VISIBLE);
		BadgeRequestFactory.clearBadgeUpdateIntent(app, BadgeRequestFactory.Type.contrib);
		run(100);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void anonymousSeesThreeFiltersAndLogsInToPost() throws Exception {
		// Startup without a login, so the feed is seen anonymously.
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
		Activity a = openCommunity(2);
		assertNotNull(filterEntry(a, "只看精华"));
		// The latest dialog is still the filter dialog opened just above, and it lacks the entry
		// for the user's own posts. It is dismissed so later dialogs are the latest.
		assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我发布的"));
		ShadowDialog.getLatestDialog().dismiss();

		a.findViewById(R.id.header_post).performClick();
		// While anonymous, posting starts the login screen with a toast saying why.
		Intent toLogin = nextStarted();
		assertStarted(VipLoginActivity.class, toLogin);
		assertEquals("必须登录才可以发布讨论", toast());
		login();
		// After logging in through the model, the login result, with code 1, is delivered, and the
		// feed goes on to open the post editor.
		shadowOf(a).receiveResult(toLogin, 1, null);
		assertStarted(CommunityPostActivity.class, nextStarted());
	}

	@Test
	public void postWithTextAndPictureIsSent() throws Exception {
		login();
		Activity a = openCommunity(2);
		a.findViewById(R.id.header_post).performClick();
		ActivityController<Activity> pc = launch(nextStarted());
		Activity p = pc.get();
		p.findViewById(R.id.btn_post).performClick();
		// An empty post is refused with a toast.
		assertEquals("不允许发布空内容", toast());

		((EditText) p.findViewById(R.id.edit_share_comment)).setText("周末一起去爬山");
		p.findViewById(R.id.btn_add_img).performClick();
		// Item 1 of the add-picture dialog opens the album picker.
		shadowOf(dialog()).clickOnItem(1);
		Intent album = nextStarted();
		assertStarted(AlbumActivity.class, album);
		String img = png(app.getCacheDir(), "hill.png");
		// The album's answer lists the chosen file paths under the "image" extra.
		shadowOf(p).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("image", new ArrayList<>(Arrays.asList(img))));
		ViewGroup holder = p.findViewById(R.id.post_img_holder);
		// With one picture added, the holder has two children.
		assertEquals(2, holder.getChildCount());
		// recreated, the screen keeps its draft
		p = pc.recreate().get();
		assertEquals(2, ((ViewGroup) p.findViewById(R.id.post_img_holder)).getChildCount());
		assertEquals("周末一起去爬山", ((EditText) p.findViewById(R.id.edit_share_comment)).getText().toString());

		p.findViewById(R.id.btn_post).performClick();
		// Sending finishes the editor at once; the upload runs in the service started below.
		assertTrue(p.isFinishing());
		runService(shadowOf(app).getNextStartedService(), "帖子发送成功");
		ListView lv = list(a, R.id.main_list);
		a.findViewById(R.id.header_refresh).performClick();
		// After the refresh, the new post sits under the pinned notice with one picture.
		until(() -> rows(lv) == 3);
		View r = row(lv, 1);
		assertEquals("周末一起去爬山", text(r, R.id.contrib_text));
		assertEquals(1, ((ViewGroup) r.findViewById(R.id.contrib_images)).getChildCount());
	}

	@Test
	public void leavingSavesDraftWhichOpensAndIsSentAgain() throws Exception {
		login();
		// The editor class comes from the app, so the test follows whatever post screen it
		// configures.
		Intent post = new Intent(host(), app.getPostNewActivity());
		// a blank draft string opens a new draft
		Activity p = launch(new Intent(post).putExtra("draft", "")).get();
		assertEquals("", ((EditText) p.findViewById(R.id.edit_share_comment)).getText().toString());
		// post itself has no draft extra, since the blank draft went on a copy. With nothing
		// typed, cancel finishes without asking.
		p = launch(post).get();
		p.findViewById(R.id.btn_canel).performClick();
		assertTrue(p.isFinishing()); // empty: no question

		p = launch(post).get();
		((EditText) p.findViewById(R.id.edit_share_comment)).setText("草稿里的话");
		// With text typed, cancel asks first instead of finishing, and the positive button saves a
		// draft.
		p.findViewById(R.id.btn_canel).performClick();
		assertFalse(p.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertEquals("草稿已保存", toast());
		// The draft history is polled until it holds one entry rather than read once.
		until(() -> app.getZhiyueModel().getDraftHistory(DraftType.post).size() == 1);

		Activity other = launch(post).get();
		// The draft button of a second editor opens the draft box.
		other.findViewById(R.id.btn_draft).performClick();
		Intent drafts = nextStarted();
		assertStarted(DraftActivity.class, drafts);
		Activity d = launch(drafts).get();
		ListView lv = d.findViewById(R.id.list);
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("草稿里的话", text(row(lv, 0), R.id.draft_text));
		// edit: the editor opens on the draft
		lv.performItemClick(row(lv, 0), 0, 0);
		shadowOf(dialog()).clickOnItem(0);
		Activity edit = launch(nextStarted()).get();
		assertEquals("草稿里的话", ((EditText) edit.findViewById(R.id.edit_share_comment)).getText().toString());
		// send: it leaves the draft box and reaches the server
		lv.performItemClick(row(lv, 0), 0, 0);
		shadowOf(dialog()).clickOnItem(1);
		// Sending takes the draft off the list at once, before the service has run.
		assertEquals(0, lv.getAdapter().getCount());
		runService(shadowOf(app).getNextStartedService(), "帖子发送成功");
		until(() -> app.getZhiyueModel().getDraftHistory(DraftType.post).isEmpty());
		// On the server the draft is now the post at index 1.
		assertEquals("草稿里的话", remoteFeed().get(1).getContent().getSummary());
	}

	@Test
	public void rowActionsOpenTheirScreensAndLikeIsCounted() throws Exception {
		login();
		Activity a = openCommunity(2);
		ListView lv = list(a, R.id.main_list);
		View r = row(lv, 1);
		// Text, first picture, comment and share each start their own screen; only parts of the
		// class names are checked.
		r.findViewById(R.id.contrib_text).performClick();
		Intent article = nextStarted();
		assertTrue(article.getComponent().getClassName().contains("Article"));
		((ViewGroup) r.findViewById(R.id.contrib_images)).getChildAt(0).performClick();
		assertTrue(nextStarted().getComponent().getClassName().endsWith("ArticleGallaryActivity"));
		r.findViewById(R.id.btn_comment).performClick();
		assertTrue(nextStarted().getComponent().getClassName().endsWith("CommentActivity"));
		r.findViewById(R.id.btn_share).performClick();
		assertTrue(nextStarted().getComponent().getClassName().endsWith("SettingSNSConnectionActivity"));

		r.findViewById(R.id.btn_like).performClick();
		// The like button's label changes once the like is counted, and the server's copy shows
		// one like.
		until(() -> text(r, R.id.btn_like).equals("已赞 1"));
		assertEquals(1, remoteFeed().get(1).getStat().getLikes());

		// the article screen reports the post deleted
		shadowOf(a).receiveResult(article, 2, null);
		assertEquals(1, rows(lv));
	}

	@Test
	public void moreMenuReportsAndDeletes() throws Exception {
		login(); // an admin
		Activity a = openCommunity(2);
		ListView lv = list(a, R.id.main_list);
		row(lv, 1).findViewById(R.id.btn_more).performClick();
		// A post by another author offers four entries, the last one blocking the author.
		assertEquals(Arrays.asList("举报", "发布", "删除", "屏蔽该作者"), items(dialog()));
		shadowOf(dialog()).clickOnItem(0);
		until(() -> "举报成功".equals(toast()));

		// On one's own post the block entry is absent.
		row(lv, 0).findViewById(R.id.btn_more).performClick(); // own post
		assertEquals(Arrays.asList("举报", "发布", "删除"), items(dialog()));
		// Item 2 deletes, and the confirmation dialog that follows is answered with its first
		// item.
		shadowOf(dialog()).clickOnItem(2);
		shadowOf(dialog()).clickOnItem(0);
		until(() -> rows(lv) == 1);
		// The delete also reached the server.
		assertEquals(1, remoteFeed().size());
	}

	@Test
	public void adminRepostsPostAsArticle() throws Exception {
		login();
		Activity a = openCommunity(2);
		row(list(a, R.id.main_list), 1).findViewById(R.id.btn_more).performClick();
		// Item 1 reposts the post as an article through the publish screen.
		shadowOf(dialog()).clickOnItem(1);
		Intent publish = nextStarted();
		assertStarted(PublishActivity.class, publish);
		ActivityController<Activity> pc = launch(publish);
		Activity p = pc.get();
		// A repost takes the post's own content and picture, so the add-picture button is hidden
		// and the text is filled in.
		assertEquals(View.GONE, p.findViewById(R.id.btn_add_img).getVisibility());
		assertEquals("楼下的樱花开了，拍了一张。", text(p, R.id.post_content));
		((EditText) p.findViewById(R.id.post_title)).setText("小区樱花开了");
		// recreated, it stays a repost
		p = pc.recreate().get();
		assertEquals(View.GONE, p.findViewById(R.id.btn_add_img).getVisibility());
		// The header's right button publishes. The article then comes first in the user feed, with
		// the title typed here and the post's picture id.
		p.findViewById(R.id.btn_header_right_0).performClick();
		runService(shadowOf(app).getNextStartedService(), "讨论文章发送成功");
		Article article = app.getZhiyueModel().getUserFeedManager().getNewRemote().getAtom(0).getArticle();
		assertEquals("小区樱花开了", article.getTitle());
		assertEquals("img-p1", article.getImageId());
	}

	static ArrayList<String> items(AlertDialog d) {
		// Dialog items are CharSequences, turned into Strings so the lists compare with equals.
		ArrayList<String> l = new ArrayList<>();
		for (CharSequence s : shadowOf(d).getItems())
			l.add(s.toString());
		return l;
	}

	@Test
	public void blockedAuthorsPostsHiddenUntilUnblocked() throws Exception {
		login();
		Activity a = openCommunity(2);
		ListView lv = list(a, R.id.main_list);
		row(lv, 1).findViewById(R.id.btn_more).performClick();
		// Item 3 blocks the author. The post leaves both the screen and the server's feed.
		shadowOf(dialog()).clickOnItem(3);
		until(() -> "屏蔽成功。你不会再看到该作者的帖子。".equals(toast()));
		assertEquals(1, rows(lv));
		assertEquals(1, remoteFeed().size());

		filterEntry(a, "屏蔽列表").performClick();
		Activity b = launch(nextStarted()).get();
		ListView bl = list(b, R.id.list);
		until(() -> rows(bl) == 1);
		View r = row(bl, 0);
		assertEquals("邻居老李", text(r, R.id.user_name));
		// Unblocking from the block list empties it, and a refresh of the feed brings both posts
		// back.
		r.findViewById(R.id.btn_unblock).performClick();
		until(() -> "已取消屏蔽邻居老李".equals(toast()));
		assertEquals(0, rows(bl));
		a.findViewById(R.id.header_refresh).performClick();
		until(() -> rows(lv) == 2);
	}

	@Test
	public void voiceReplyToMyCommentShowsItsOwnClip() throws Exception {
		login();
		// The id of this comment on p1 is kept so the reply below can point at it.
		String mine = app.getZhiyueModel().commentArticle("p1", null, "几点集合", false).getId();
		// An upload to the audio path for uid dev2, replying to that comment with a length of 5.
		AccountTest.other("api/audio/upload?uid=dev2&articleId=p1&commentId=" + mine + "&length=5");
		Activity m = launch(new Intent(host(), ContribMessageActivity.class)).get();
		ListView ml = list(m, R.id.list);
		until(() -> rows(ml) == 1);
		// The reply row shows its own length: 5 followed by a double quote.
		assertEquals("5\"", text(row(ml, 0), R.id.comment_length));
	}

	@Test
	public void feedbackBarOpensMessagesToReplyAndClear() throws Exception {
		// the device, not yet logged in, comments on the reader's post
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
		app.getZhiyueModel().commentArticle("p2", null, "我也去", false);
		login();
		Activity a = openCommunity(2);
		TextView bar = a.findViewById(R.id.notification);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Once logged in, the reader sees the earlier comment counted as one comment and zero
		// likes.
		assertEquals("收到1条评论、0个赞", bar.getText().toString());

		bar.performClick();
		Intent msgs = nextStarted();
		assertStarted(ContribMessageActivity.class, msgs);
		Activity m = launch(msgs).get();
		ListView ml = list(m, R.id.list);
		until(() -> rows(ml) == 1);
		View r = row(ml, 0);
		assertEquals("游客", text(r, R.id.text_author));
		assertEquals("我也去", text(r, R.id.replay_text));
		// The reply footer stays hidden until a row is tapped. It then opens addressed to that
		// row's author.
		assertEquals(View.GONE, m.findViewById(R.id.footer).getVisibility());
		r.performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.footer).getVisibility());
		assertTrue(((TextView) m.findViewById(R.id.text)).getText().toString().contains("@ 游客"));

		// Clearing asks first, and after the positive button the list is empty.
		m.findViewById(R.id.btn_clear).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(ml));
		// Returning RESULT_OK to the feed hides the feedback bar.
		shadowOf(a).receiveResult(msgs, Activity.RESULT_OK, null);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
