/*
 * Builds a red text badge and splices it into the target's parent: the target is removed, wrapped
 * with the badge in a new FrameLayout, and the frame takes the target's old index and layout
 * params. The badge's corner and margins live in its FrameLayout params, which applyLayout
 * rewrites after each position or margin change.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * A small count label over a target view: the target is put in a FrameLayout in its own place, with
 * the badge on top of it. Hidden until show().
 */
public class BadgeView extends TextView {

	/** 1: top left corner; 2: top right corner. */
	private int position = 2;
	private int marginHorizontal;
	private int marginVertical;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setBackgroundResource(R.color.font_red);
		// Three density-independent pixels of side padding, truncated to whole pixels, e.g. 9 px
		// at density 3 and 4 px at density 1.5.
		int padding = (int) (3 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setVisibility(GONE);

		// The target must already sit in a ViewGroup; its index and params are read before removal
		// so the frame can take its exact place among the siblings.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(container, index, targetParams);
		// applyLayout casts getLayoutParams to FrameLayout params, so it can only run once the
		// badge has been added to the frame above.
		applyLayout();
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyLayout();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginHorizontal = horizontal;
		marginVertical = vertical;
		applyLayout();
	}

	private void applyLayout() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = Gravity.TOP | (position == 1 ? Gravity.LEFT : Gravity.RIGHT);
		// Only the pinned side gets the horizontal margin: position 1 uses a left margin, any
		// other value a right one, e.g. position 2 with margins (4, 2) gives right 4 and top 2.
		params.setMargins(position == 1 ? marginHorizontal : 0, marginVertical, position == 1 ? 0 : marginHorizontal, 0);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
