/*
 * Wraps the comment_text view under a given part of a row, setting its text and a line cap with
 * end ellipsis.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;

public class CommentTextView {

	final TextView commentText;

	public CommentTextView(View v) {
		// The lookup runs on each construction. If the part has no comment_text, the field is null
		// and later calls throw.
		commentText = (TextView) v.findViewById(R.id.comment_text);
	}
	
	public void setText(String text){
		commentText.setText(text);
	}
	
	public void setMaxLines(int maxLineCount) {
		commentText.setMaxLines(maxLineCount);
		// Ellipsis is set only from FROYO on; below that only the line cap applies.
		if (SystemManagers.getVerCode(commentText.getContext())
				>= Build.VERSION_CODES.FROYO) {
			commentText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

}
