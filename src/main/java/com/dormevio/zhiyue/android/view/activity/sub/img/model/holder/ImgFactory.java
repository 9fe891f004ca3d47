/*
 * Both factories delegate to bind, so a NumberHolder gets the same three views as a plain
 * ComImgHolder.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Builds holders over an inflated photo_item; the caller sets the tag.
 */
public class ImgFactory {

	public static ComImgHolder createCom(View view) {
		return bind(new ComImgHolder(), view);
	}

	public static NumberHolder createNumber(View view) {
		return bind(new NumberHolder(), view);
	}

	/**
	 * Generic so each factory gets its own subtype back without a cast; a view lacking one of the
	 * ids leaves that field null.
	 */
	private static <T extends ComImgHolder> T bind(T holder, View view) {
		holder.item = view.findViewById(R.id.item);
		holder.img = (ImageView) view.findViewById(R.id.img);
		holder.number = (TextView) view.findViewById(R.id.number);
		return holder;
	}
}
