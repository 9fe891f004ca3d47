/*
 * Shows the list of contribution messages with a hidden comment box for replying to them. onCreate
 * builds the pieces in order: the comment input controller, then a reply listener wrapping it,
 * then the item click listener that forwards replies to it. These go with the header refresh views
 * and the list into a ListViewController, which loads and shows the data. A HeaderController owns
 * the clear and close buttons; a confirmed clear calls back into the list controller. The caller's
 * "have new message" flag travels in the intent extra and decides how the first load is done.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class ContribMessageActivity extends FrameActivity {

	/**
	 * Passed to CommentInputViewController as its login flag.
	 */
	private static int LOGIN_FOR_COMMENT_FLAG = 1;
	private static final String HAVE_NEW_MSG = "haveNewMsg";
	
	/**
	 * Returns false when the extra is absent, as it is for screens opened through start(), which
	 * puts no extras.
	 */
	public static boolean getHaveNewMsg(Intent intent){
		return intent.getBooleanExtra(HAVE_NEW_MSG, false);
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, ContribMessageActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The flag stored here is read back in onCreate and makes the first load go to the remote
	 * source instead of local-first.
	 */
	public static void startForResult(Activity activity, boolean haveNewMsg, int requestCode) {
		Intent intent = new Intent(activity, ContribMessageActivity.class);
		intent.putExtra(HAVE_NEW_MSG, haveNewMsg);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_list);



		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

		super.initSlidingMenu();

		View inputField = findViewById(R.id.footer);
		// The comment box starts with empty text.
		String comment = "";
		ImageView startRecord = (ImageView) findViewById(R.id.start_record);
		CommentInputView commentInputView = new CommentInputView(inputField, comment, startRecord);
		CommentInputViewController commentInputViewController = new CommentInputViewController(commentInputView, LOGIN_FOR_COMMENT_FLAG, true,
				null);
		// The box stays hidden until ContribMessageReply calls setVisible(true) after a reply has
		// begun.
		commentInputViewController.setVisible(false);
		ContribMessageReply replyListener = new ContribMessageReply(commentInputViewController);
		ContribMessageClickListener itemClickListener = new ContribMessageClickListener();
		itemClickListener.setReplyListener(replyListener);

		View img = findViewById(R.id.header_refresh);
		View pb = findViewById(R.id.header_progress);
		RefreshView refreshView = new RefreshView(img, pb);
		LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list);
		// Final because the clear callback below captures it.
		final ListViewController listViewController = new ListViewController(this, this.getHaveNewMsg(this.getIntent()), listView, refreshView,
				zhiyueModel, imageFetcher, itemClickListener);

		Button btnClear = (Button) findViewById(R.id.btn_clear);
		Button btnClose = (Button) findViewById(R.id.btn_close);
		// Only a confirmed clear empties the list; the HeaderController instance is not kept and
		// lives through the listener it registers.
		new HeaderController(this, btnClear, btnClose).setOnConfirmClearListener(new HeaderController.OnConfirmClearListener() {
			@Override
			public void onConfirmClear() {
				listViewController.clear();
			}
		});
	}
}
