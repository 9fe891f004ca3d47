/*
 * Robolectric tests that drive the publishing screens end to end: article and submission forms,
 * their field checks, location lookup, adding pictures from camera or album, and drafts whose
 * upload fails and is retried. Screens are reached as the app starts them: a helper triggers the
 * start, nextStarted() yields the intent, and launch() builds that activity. Results are handed
 * between screens by hand with receiveResult. Media is registered under the MediaStore authority,
 * and its static rows and scanned path are shared by every test that registers it, so tests clear
 * or fill rows before relying on them. Most tests log in first, since the publish screens are used
 * as a signed-in reader.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.draft.DraftActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.server.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.dormevio.zhiyue.android.CommunityTest.assertStarted;
import static com.dormevio.zhiyue.android.CommunityTest.dialog;
import static com.dormevio.zhiyue.android.CommunityTest.host;
import static com.dormevio.zhiyue.android.CommunityTest.png;
import static com.dormevio.zhiyue.android.CommunityTest.press;
import static com.dormevio.zhiyue.android.CommunityTest.row;
import static com.dormevio.zhiyue.android.CommunityTest.runService;
import static com.dormevio.zhiyue.android.DataLayerTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E: publishing articles, submissions, location, pictures, the album picker, drafts and their upload. */
public class PublishTest extends AppTestSupport {

	/** MediaStore: the pictures it holds (path and album) and the last file it was asked to scan. */
	public static class Media extends ContentProvider {
		/**
		 * Each row must hold as many values as the projection the caller passes, in the same
		 * order, because MatrixCursor.addRow rejects a row of another length; the album test
		 * stores a path and an album name per row.
		 */
		static final ArrayList<Object[]> rows = new ArrayList<>();
		/**
		 * Set by call(); the camera test reads it back as the path where the photo file must be
		 * written.
		 */
		static String scanned;

		/**
		 * Whatever the method, keeps the argument and answers with the content URI of image 1
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Uri, selection, arguments and order are all ignored, so every query gets every stored
		 * row; with rows empty the cursor is empty, which is how a picked picture can be made
		 * unknown.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows)
				c.addRow(r);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing: insert answers null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The intent as another screen receives it: through a parcel, as the system passes it. */
	static Intent delivered(Intent intent) {
		// Marshalling through a Parcel makes the receiving screen read extras that were really
		// written and read back, so anything that cannot be parcelled fails here as it would on a
		// device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/**
	 * Signs the test reader into the app's model with the same startup arguments the app itself
	 * uses.
	 */
	void login() throws Exception {
		app.getZhiyueModel().login("reader", "zhiyue123", app.appStartupArgs(), app.isNav());
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static int images(Activity a) {
		// The holder always keeps the add button as a child, so an empty holder gives 0 and one
		// with two pictures (three children) gives 2.
		return ((ViewGroup) a.findViewById(R.id.post_img_holder)).getChildCount() - 1; // less the add button
	}

	/** The draft count badge beside the draft button. */
	static TextView badge(Activity a) {
		// Climbs two parents from the draft button and takes the second child, so it depends on
		// that exact nesting in the layout.
		return (TextView) ((ViewGroup) a.findViewById(R.id.btn_draft).getParent().getParent()).getChildAt(1);
	}

	Activity mainScreen() throws Exception {
		// The launcher screen starts another activity; the first launch is only to get that
		// intent, and the second screen is the one returned.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return launch(nextStarted()).get();
	}

	ActivityController<Activity> newArticle() throws Exception {
		// An empty, unprocessed draft stamped with the current time; the factory starts the
		// article screen, which is then launched.
		PublishActivityFactory.startArticleDraft(host(), new ArticleDraft(System.currentTimeMillis(), "",
				UploadStat.UN_PROCESS));
		return launch(nextStarted());
	}

	/** Picks these files as the in-app album's answer. */
	void pick(Activity a, String... paths) throws Exception {
		// Dialog item 1 must open the in-app album; the album screen is never built, its result is
		// delivered straight to the caller.
		a.findViewById(R.id.btn_add_img).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent album = nextStarted();
		assertStarted(AlbumActivity.class, album);
		shadowOf(a).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("image", new ArrayList<>(Arrays.asList(paths))));
	}

	Article newestArticle() throws Exception {
		// A fresh remote load of the user feed; its first atom is taken as the article just sent.
		return app.getZhiyueModel().getUserFeedManager().getNewRemote().getAtom(0).getArticle();
	}

	@Test
	public void adminPublishesArticleAfterItsChecks() throws Exception {
		login();
		Activity main = mainScreen();
		View newPost = main.findViewById(R.id.btn_newpost);
		// The new-post button does not show at once after the main screen opens, so the test waits
		// for it.
		until(() -> newPost.getVisibility() == View.VISIBLE);
		newPost.performClick();
		ActivityController<Activity> pc = launch(nextStarted());
		Activity p = pc.get();
		assertTrue(p instanceof PublishActivity);
		assertEquals(1, ((Spinner) p.findViewById(R.id.post_clip)).getCount()); // the one editable column

		View send = p.findViewById(R.id.btn_header_right_0);
		send.performClick();
		assertEquals("内容为空", toast());
		type(p, R.id.post_content, "x".repeat(10001));
		send.performClick();
		assertEquals("标题为空", toast());
		type(p, R.id.post_title, "t".repeat(51));
		send.performClick();
		assertEquals("内容长度不能大于1万字", toast());
		type(p, R.id.post_content, "新线路首日客流超过十万人次。");
		send.performClick();
		assertEquals("标题长度不能大于50字", toast());
		type(p, R.id.post_title, "地铁首日");

		File dir = app.getCacheDir();
		pick(p, png(dir, "a.png"), png(dir, "b.png"));
		assertEquals(2, images(p));
		((ViewGroup) p.findViewById(R.id.post_img_holder)).getChildAt(0).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(1, images(p));
		// recreated, it is still an article draft with its text and picture
		p = pc.recreate().get();
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_add_img).getVisibility());
		assertEquals(1, images(p));
		assertEquals("地铁首日", ((EditText) p.findViewById(R.id.post_title)).getText().toString());

		// A valid send closes the screen and starts the upload service, which runHelper runService
		// runs until the given success text appears.
		p.findViewById(R.id.btn_header_right_0).performClick();
		assertTrue(p.isFinishing());
		runService(shadowOf(app).getNextStartedService(), "文章发送成功");
		Article a = newestArticle();
		assertEquals("地铁首日", a.getTitle());
		assertNotNull(a.getImageId());
	}

	@Test
	public void submissionNeedsLoginThenIsSent() throws Exception {
		Activity main = mainScreen();
		MenuAction menu = new MenuAction(main, (IReLoadableMainActivity) main, 1, 2, 3, 4, 5, 6);
		menu.gotoTougao(null);
		assertStarted(VipLoginActivity.class, nextStarted());
		TougaoActivity.onBindSnsActivityResult(main, 2, menu);
		assertEquals("必须登录才允许进入投稿", toast());

		login();
		TougaoActivity.onBindSnsActivityResult(main, 1, menu);
		Intent tougao = nextStarted();
		assertStarted(TougaoActivity.class, tougao);
		Activity t = launch(tougao).get();
		type(t, R.id.post_title, "小吃街");
		// leaving asks; 删除 closes and keeps no draft
		t.findViewById(R.id.btn_header_left).performClick();
		assertFalse(t.isFinishing());
		// The negative button of the leave dialog closes the screen and stores no submission
		// draft.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(t.isFinishing());
		assertTrue(app.getZhiyueModel().getDraftHistory(DraftType.tougao).isEmpty());

		t = launch(tougao).get();
		type(t, R.id.post_title, "小吃街");
		t.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("内容为空", toast());
		type(t, R.id.post_content, "门口新开了一条小吃街。");
		t.findViewById(R.id.btn_header_right_0).performClick();
		assertTrue(t.isFinishing());
		runService(shadowOf(app).getNextStartedService(), "投稿发送成功");
		assertEquals("小吃街", newestArticle().getTitle());
		// columns and counts still load with an article of no column
		assertTrue(app.getZhiyueModel().getClipManager().getNewRemote("reader", "1001", app.getDefaultShowType())
				.atomSize() > 0);
		// Startup is run again so it too has to complete with that article present.
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
	}

	@Test
	public void locationFixShowsItsAddressAndTapClearsIt() throws Exception {
		login();
		// a draft's stored location without network: the coordinates stand
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The previous network is kept and put back below, before the address lookup that needs
		// it.
		shadowOf(cm).setActiveNetworkInfo(null);
		ArticleDraft draft = new ArticleDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS);
		draft.setLoc("31.2,121.4");
		PublishActivityFactory.startArticleDraft(host(), draft);
		Activity p = launch(nextStarted()).get();
		run(0);
		assertEquals("获取地址失败,经纬度：31.2,121.4", ((TextView) p.findViewById(R.id.post_geo)).getText().toString());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(cm).setActiveNetworkInfo(net);
		p = newArticle().get();
		TextView geo = p.findViewById(R.id.post_geo);
		assertEquals("获取地址中...", geo.getText().toString());
		assertFixShowsOnlyItsAddress(p, "黄浦区人民大道");
		p.findViewById(R.id.geo_field).performClick();
		run(0);
		assertEquals(p.getString(R.string.admin_post_field_map), geo.getText().toString());
	}

	/** Gives a GPS fix whose address line 1 the geocoder finds: post_geo never shows the failure text, and keeps the address. */
	void assertFixShowsOnlyItsAddress(Activity a, String line) throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市");
		address.setAddressLine(1, line);
		// The geocoder is read from the activity's own field, so the shadow answers for the very
		// instance the screen asks.
		shadowOf((Geocoder) field(a, "geocoder")).setFromLocation(Arrays.asList(address));
		TextView geo = a.findViewById(R.id.post_geo);
		List<String> shown = new ArrayList<>();
		// Records every text post_geo takes, so a failure message that flashes and is replaced is
		// still caught.
		geo.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.28);
		fix.setLongitude(120.12);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		until(() -> line.equals(geo.getText().toString()));
		// Further queued work runs after the address appears, so a late failure or timeout cannot
		// overwrite it unseen.
		run(200);
		assertEquals(line, geo.getText().toString());
		assertFalse(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("获取地址失败")));
	}

	@Test
	public void cameraPhotoIsRenamedScannedAndShown() throws Exception {
		// Registered before the screen opens, so its provider call and queries go to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login();
		Activity p = newArticle().get();
		p.findViewById(R.id.btn_add_img).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(p).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(0, images(p));
		// the camera writes the photo where the app asked
		File temp = new File(Media.scanned);
		png(temp.getParentFile(), temp.getName());
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, images(p));
		// The temporary file is gone and the last broadcast names an existing file, showing the
		// photo was moved rather than copied.
		assertFalse(temp.exists());
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(scan.getData().getPath()).exists());
		// a picked picture the media store holds no row for adds nothing
		Media.rows.clear();
		p.findViewById(R.id.btn_add_img).performClick();
		shadowOf(dialog()).clickOnItem(1);
		shadowOf(p).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals(0, images(p));
	}

	@Test
	public void submissionAsksItsLocationAgainAndOpensAnUnreadableDraftAsNew() throws Exception {
		login();
		Activity t = launch(new Intent(host(), TougaoActivity.class).putExtra("json", "{")).get();
		assertEquals("", ((EditText) t.findViewById(R.id.post_title)).getText().toString());
		TextView geo = t.findViewById(R.id.post_geo);
		run(0);
		assertEquals("获取地址中...", geo.getText().toString());
		// no provider gives a fix
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("获取地址失败", geo.getText().toString());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		t.findViewById(R.id.geo_field).performClick();
		run(0);
		assertEquals("获取地址中...", geo.getText().toString());
		assertFixShowsOnlyItsAddress(t, "西湖区文三路");
		// an article draft that cannot be read opens as a new article
		Activity p = launch(new Intent(host(), PublishActivity.class).putExtra("json", "{")).get();
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_add_img).getVisibility());
	}

	@Test
	public void albumPickerGroupsMediaStorePicturesAndCapsTheSelection() throws Exception {
		File dir = app.getCacheDir();
		Media.rows.clear();
		Media.rows.add(new Object[] { png(dir, "w.png"), "Download" });
		for (int i = 0; i < 10; i++)
			Media.rows.add(new Object[] { png(dir, i + ".png"), "Camera" });
		// Registered after the rows are filled, so the album screen's first query sees them all.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login();
		Activity post = launch(new Intent(host(), app.getPostNewActivity())).get();
		post.findViewById(R.id.btn_add_img).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent albumIntent = nextStarted();
		Activity album = launch(albumIntent).get();
		ListView albums = album.findViewById(R.id.list);
		until(() -> albums.getAdapter().getCount() == 2);
		View camera = albums.getAdapter().getView(0, null, albums);
		assertEquals("相机", ((TextView) camera.findViewById(R.id.text)).getText().toString());

		camera.performClick();
		Intent photoIntent = nextStarted();
		assertStarted(PhotoActivity.class, photoIntent);
		// Passed through a parcel so the photo screen reads the list of pictures exactly as
		// delivered by the system.
		Activity photo = launch(delivered(photoIntent)).get();
		GridView grid = photo.findViewById(R.id.photo_grid);
		assertEquals(10, grid.getAdapter().getCount());
		for (int i = 0; i < 10; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.item).performClick();
		// The tenth tap is refused with the nine-picture toast, leaving nine selected.
		assertEquals("图片不能大于9张", toast());
		// backed out of with a picture, the photo screen brings the album's strip back at its height
		View strip = album.findViewById(R.id.footer);
		// The bottom strip starts collapsed at height 0 until a picture is selected.
		assertEquals(0, strip.getLayoutParams().height);
		shadowOf(album).receiveResult(photoIntent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"selectedImage", new ArrayList<>(Arrays.asList((String) Media.rows.get(1)[0]))));
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, strip.getLayoutParams().height);
		photo.findViewById(R.id.btn_ok).performClick();
		// The photo screen's own result is forwarded by hand, after which the album finishes and
		// passes on the nine paths.
		shadowOf(album).receiveResult(photoIntent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertTrue(album.isFinishing());
		Intent picked = shadowOf(album).getResultIntent();
		assertEquals(9, picked.getStringArrayListExtra("image").size());
		shadowOf(post).receiveResult(albumIntent, shadowOf(album).getResultCode(), picked);
		assertEquals(9, images(post));
	}

	@Test
	public void tooManyPicturesAreRefused() throws Exception {
		// After a pick beyond the cap, tapping add again shows that screen's cap: 9 on the post
		// screen, 20 on the article screen.
		login();
		String img = png(app.getCacheDir(), "x.png");
		Activity post = launch(new Intent(host(), app.getPostNewActivity())).get();
		pick(post, Collections.nCopies(10, img).toArray(new String[0]));
		post.findViewById(R.id.btn_add_img).performClick();
		assertEquals("图片不能大于9张", toast());
		Activity p = newArticle().get();
		pick(p, Collections.nCopies(21, img).toArray(new String[0]));
		p.findViewById(R.id.btn_add_img).performClick();
		assertEquals("图片不能大于20张", toast());
	}

	@Test
	public void failedUploadStaysCountedAsFailedDraftAndIsSentAgain() throws Exception {
		login();
		Activity p = newArticle().get();
		type(p, R.id.post_title, "停电通知");
		type(p, R.id.post_content, "明天上午停电两小时。");
		// The port is kept so the server can be restarted at the same address the app already
		// uses.
		int port = server.getPort();
		server.stop();
		p.findViewById(R.id.btn_header_right_0).performClick();
		// Built and started directly rather than through runService, since no success text is
		// expected; failure is checked through the notification and the failed count instead.
		Robolectric.buildService(DraftUploadService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
		assertEquals("文章发送失败", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		assertEquals(1, app.getDraftManager().getFailed());

		p = newArticle().get();
		TextView badge = badge(p);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// The server comes back on the same port, and the reader logs in again against it before
		// the resend.
		server = ContentServer.start(port);
		login();
		p.findViewById(R.id.btn_draft).performClick();
		Intent drafts = nextStarted();
		assertStarted(DraftActivity.class, drafts);
		Activity d = launch(drafts).get();
		ListView lv = d.findViewById(R.id.list);
		until(() -> lv.getAdapter().getCount() == 1);
		assertTrue(((TextView) row(lv, 0).findViewById(R.id.draft_title)).getText().toString().startsWith("文章 发送失败"));
		lv.performItemClick(row(lv, 0), 0, 0);
		// Dialog item 1 on a failed draft sends it again; success hides the badge and brings the
		// failed count back to zero.
		shadowOf(dialog()).clickOnItem(1);
		runService(shadowOf(app).getNextStartedService(), "文章发送成功");
		until(() -> badge.getVisibility() == View.GONE);
		assertEquals(0, app.getDraftManager().getFailed());
		assertEquals("停电通知", newestArticle().getTitle());
	}
}
