package com.dormevio.zhiyue.android.view.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;

public class CueView {

	/**
	 * Counts above 99 are shown as "99+"; for example 150 gives "99+" and 99 gives "99".
	 */
	private static final int MAX_SIZE = 99;
	private static final String MAX_STA = MAX_SIZE + "+";
	private final ImageView round;
	private final Button number;
	private final MenuAdapterViewHolderDataType type;

	public CueView(View layout, MenuAdapterViewHolderDataType type) {
		super();
		this.round = (ImageView) layout.findViewById(R.id.cue_round);
		this.number = (Button) layout.findViewById(R.id.cue_number);
		this.type = type;
	}

	public void show(int count) {
		// Discussion, chatting and private rows show a numbered badge; every other type shows only
		// a plain dot.
		if (MenuAdapterViewHolderDataType.DISCUSS == type
				|| MenuAdapterViewHolderDataType.CHATTING == type
				|| MenuAdapterViewHolderDataType.PRIVATED == type) {

			number.setText(getCount(count));
			number.setVisibility(View.VISIBLE);

		} else {
			round.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		round.setVisibility(View.GONE);
		number.setVisibility(View.GONE);
	}

	private static String getCount(int count) {
		return count > MAX_SIZE ? MAX_STA : String.valueOf(count);
	}

}
