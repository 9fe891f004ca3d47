/*
 * Builds the block-list screen: it loads the layout and sets the header title and the empty-list
 * text. It then wraps the header refresh icon and progress views in a RefreshView and hands them,
 * with the list, to a BlockListController that is created but not kept in a field.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class BlockListActivity extends FrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blocklist);

		super.initSlidingMenu();

		((TextView) findViewById(R.id.header_title)).setText("屏蔽列表");
		View img = findViewById(R.id.header_refresh);
		View pb = findViewById(R.id.header_progress);
		RefreshView refreshView = new RefreshView(img, pb);

		LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setNoDataText("没有屏蔽任何人");

		new BlockListController(getActivity(), refreshView, listView);
	}

	/**
	 * Ends the activity whenever this handler is invoked, whatever view is passed in.
	 */
	public void onClose(View v) {
		finish();
	}

}
