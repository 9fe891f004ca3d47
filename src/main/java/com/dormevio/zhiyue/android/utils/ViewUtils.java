/*
 * Static helpers for badges, an activity's loading field, list sizing and the soft keyboard. The
 * loading helpers find the view by R.id.loading_field, and the text overload searches it depth
 * first for the first TextView.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

public class ViewUtils {

	public static BadgeView makeBadge(Context context, View target, String text) {
		BadgeView badge = new BadgeView(context, target);
		badge.setText(text);
		return badge;
	}

	/**
	 * Counts above 99 show as "99+".
	 */
	public static String badgeNumberBuilder(int count) {
		// 99 stays "99", 100 becomes "99+", and negative counts print as they are.
		return count > 99 ? "99+" : String.valueOf(count);
	}

	public static View getLoadingField(Activity activity) {
		return activity.findViewById(R.id.loading_field);
	}

	/**
	 * The text goes to the first TextView inside the loading field.
	 */
	public static View getLoadingField(Activity activity, String text) {
		View field = getLoadingField(activity);
		TextView textView = findTextView(field);
		if (textView != null)
			textView.setText(text);
		return field;
	}

	private static TextView findTextView(View v) {
		// The search is depth first, with children in order, and the view itself counts if it is a
		// TextView.
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView t = findTextView(group.getChildAt(i));
				if (t != null)
					return t;
			}
		}
		return null;
	}

	public static void hideLoadingField(Activity activity) {
		View field = getLoadingField(activity);
		// clearAnimation stops any running animation before hiding; if the id is absent, field is
		// null and this throws NullPointerException.
		field.clearAnimation();
		field.setVisibility(View.GONE);
	}

	/**
	 * Sizes a list inside a scroll view to the sum of its rows and dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both axes, so each row takes its natural
			// height; getView builds a fresh row each time, with no recycled view.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: three 40px rows with 2px dividers give 120 + 2*2 = 124,
		// and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * hide: true hides the soft keyboard of the edit, false shows it.
	 */
	public static void hideSoftInputMode(EditText edit, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide)
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		else
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}
}
