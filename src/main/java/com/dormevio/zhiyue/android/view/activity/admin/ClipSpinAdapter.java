package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The names of the clips the admin may publish to, in the order of PublishActivity's clip list, so
 * a spinner position indexes that list.
 */
public class ClipSpinAdapter extends ArrayAdapter<String> {

	/**
	 * Dropdown rows use the platform spinner dropdown layout; resource is the row of the closed
	 * spinner.
	 */
	public ClipSpinAdapter(Context context, int resource, String[] names, LayoutInflater inflater,
			Resources resources, Spinner spinner) {
		super(context, resource, names);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
