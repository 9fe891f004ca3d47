/*
 * Lists the drafts of every DraftType in one list, reloading them off the main thread on each
 * resume and sorting them by post time, newest first. A row tap opens a dialog whose choices
 * depend on the draft's class. Edit hands the draft to the publishing screen for its kind; send
 * passes it to DraftUploadService and drops it from the list at once. The adapter reads the shared
 * drafts list directly, so every change to that list is followed by notifyDataSetChanged.
 */
package com.dormevio.zhiyue.android.view.activity.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 草稿箱: the saved drafts and those whose upload failed, of every kind, newest first. A draft opens
 * again in its editor (posts, articles, submissions) or is sent again in the background.
 */
public class DraftActivity extends FrameActivity {

	private static final String TAG = "DraftActivity";

	/**
	 * Changed only on the main thread, in onPostExecute and send; the background task builds its
	 * own separate list.
	 */
	private final List<Draft> drafts = new ArrayList<Draft>();
	private final DraftAdapter adapter = new DraftAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft);
		super.initSlidingMenu();
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match drafts because the adapter reads the same list in the same
				// order.
				showActions(drafts.get(position));
			}
		});
	}

	/**
	 * Reloaded on every return, so drafts saved, sent or failed meanwhile show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new AsyncTask<Void, Void, List<Draft>>() {
			@Override
			protected List<Draft> doInBackground(Void... params) {
				List<Draft> all = new ArrayList<Draft>();
				for (DraftType type : DraftType.values())
					all.addAll(zhiyueModel.getDraftHistory(type));
				Collections.sort(all, new Comparator<Draft>() {
					@Override
					public int compare(Draft a, Draft b) {
						// Putting b before a gives descending order. With post times 200 and 100,
						// compare(a=100, b=200) returns Long.compare(200, 100) = 1, so the draft
						// at 200 comes first.
						return Long.compare(b.getPost_time(), a.getPost_time());
					}
				});
				return all;
			}

			@Override
			protected void onPostExecute(List<Draft> all) {
				// Cleared and refilled in place because the field is final and shared with the
				// adapter.
				drafts.clear();
				drafts.addAll(all);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	public void onClose(View v) {
		finish();
	}

	/**
	 * Comment drafts have no editor, so they can only be sent again.
	 */
	private void showActions(final Draft draft) {
		final boolean editable = draft instanceof PostDraft || draft instanceof TougaoDraft;
		// Without edit, index 0 is send, hence the editable check before which == 0.
		CharSequence[] items = editable ? new CharSequence[] { "编辑", "发送" } : new CharSequence[] { "发送" };
		new AlertDialog.Builder(this).setTitle(draft.name()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editable && which == 0)
					edit(draft);
				else
					send(draft);
			}
		}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	private void edit(Draft draft) {
		try {
			// The checks run in this order, so a draft opens in the editor of the first type it
			// matches. The final branch casts to TougaoDraft, relying on showActions to call edit
			// only for PostDraft or TougaoDraft drafts.
			if (draft instanceof PostDraft)
				PostNewActivityBaseFactory.start(this, (PostDraft) draft);
			else if (draft instanceof ArticlePostDraft)
				PublishActivityFactory.startArticlePostDraft(this, (ArticlePostDraft) draft);
			else if (draft instanceof ArticleDraft)
				PublishActivityFactory.startArticleDraft(this, (ArticleDraft) draft);
			else
				PublishActivityFactory.startTougaoDraft(this, (TougaoDraft) draft);
		} catch (JsonFormaterException e) {
			// A draft that cannot be read back is only logged; no screen opens and the user sees
			// no notice.
			Log.e(TAG, e);
		}
	}

	/**
	 * The service takes it out of the draft box when sent, and puts it back as failed otherwise.
	 */
	private void send(Draft draft) {
		DraftUploadService.start(this, draft, true);
		// Removed locally at once so the row vanishes; the next onResume reloads the list from the
		// model.
		drafts.remove(draft);
		adapter.notifyDataSetChanged();
		notice("正在发送" + draft.name());
	}

	class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.draft_item, parent, false);
			Draft draft = drafts.get(position);
			// For example, a failed draft reads as its name, then 发送失败, then the friendly date;
			// other drafts get a single space between name and date.
			String title = draft.name() + (draft.getUploadStat() == UploadStat.FAILED ? " 发送失败 " : " ")
					+ DateUtils.friendDate(draft.getPost_time());
			((TextView) view.findViewById(R.id.draft_title)).setText(title);
			String text = draft.getPostText();
			// A submission with a non-blank title shows that title instead of its text.
			if (draft instanceof TougaoDraft && StringUtils.isNotBlank(((TougaoDraft) draft).getTitle()))
				text = ((TougaoDraft) draft).getTitle();
			((TextView) view.findViewById(R.id.draft_text)).setText(text);
			return view;
		}
	}
}
