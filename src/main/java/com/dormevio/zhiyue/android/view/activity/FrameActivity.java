package com.dormevio.zhiyue.android.view.activity;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

/**
 * Screen with the standard header (title, left button, right buttons 0 and 1), optional footer and
 * the swipe-right-to-go-back menu. The layouts bind the buttons to the btnAction* handlers.
 */
public class FrameActivity extends FrameActivityBase {

	/**
	 * The layouts call these handlers by name from onClick, so renaming a method breaks the click
	 * at runtime.
	 */
	public interface FrameHeader1btn {
		void btnActionHeaderLeft(View v);
	}

	public interface FrameHeader2btn {
		void btnActionHeaderLeft(View v);

		void btnActionHeaderRight0(View v);
	}

	public interface FrameHeader3btn {
		void btnActionHeaderLeft(View v);

		void btnActionHeaderRight0(View v);

		void btnActionHeaderRight1(View v);
	}

	public interface FrameFooter {
		void btnActionFooter0(View v);

		void btnActionFooter1(View v);

		void btnActionFooter2(View v);

		void btnActionFooter3(View v);
	}

	/** A drawable of 0 keeps the layout's icon. */
	protected void initHeader1Btn(int titleRes, int leftBtnRes) {
		setHeaderTitle(getString(titleRes));
		setButtonImage(R.id.btn_header_left, leftBtnRes);
	}

	/** Image left button, styled right button (its text becomes the content description). */
	protected void initHeader2BtnSP(int titleRes, int leftBtnRes, int rightBtnStyle, int rightBtnText) {
		// Shares initHeader1Btn, so the title and the left icon follow the same rule that 0 keeps
		// the layout's icon.
		initHeader1Btn(titleRes, leftBtnRes);
		setButtonStyle(R.id.btn_header_right_0, rightBtnStyle, rightBtnText);
	}

	/** Styled left and right buttons. */
	protected void initHeader2BtnSP2(int titleRes, int leftBtnStyle, int leftBtnText, int rightBtnStyle,
			int rightBtnText) {
		setHeaderTitle(getString(titleRes));
		setButtonStyle(R.id.btn_header_left, leftBtnStyle, leftBtnText);
		setButtonStyle(R.id.btn_header_right_0, rightBtnStyle, rightBtnText);
	}

	/**
	 * The title is a ready String here rather than a resource id.
	 */
	protected void initHeader3Btn(String title, int leftBtnRes, int right0BtnRes, int right1BtnRes) {
		setHeaderTitle(title);
		setButtonImage(R.id.btn_header_left, leftBtnRes);
		setButtonImage(R.id.btn_header_right_0, right0BtnRes);
		setButtonImage(R.id.btn_header_right_1, right1BtnRes);
	}

	/** Icons of footer buttons 0-3; the caller shows or hides R.id.footer. */
	protected void initFooter(int btn0Res, int btn1Res, int btn2Res, int btn3Res) {
		setButtonImage(R.id.footer_btn_0, btn0Res);
		setButtonImage(R.id.footer_btn_1, btn1Res);
		setButtonImage(R.id.footer_btn_2, btn2Res);
		setButtonImage(R.id.footer_btn_3, btn3Res);
	}

	protected void setHeaderTitle(String title) {
		((TextView) findViewById(R.id.header_title)).setText(title);
	}

	private void setButtonImage(int id, int res) {
		// Only positive ids are applied. 0 or a negative value leaves the icon from the layout.
		if (res > 0)
			((ImageButton) findViewById(id)).setImageResource(ThemeUtils.themingResInFrame(getThisContext(), res));
	}

	// The style's background (a themed drawable) is applied; an ImageButton shows no text.
	private void setButtonStyle(int id, int style, int textRes) {
		// Only the background attribute is asked for, so index 0 of the array is that attribute,
		// or 0 when the style has none.
		TypedArray ta = obtainStyledAttributes(style, new int[] { android.R.attr.background });
		int background = ta.getResourceId(0, 0);
		// Recycled after the one read; the array must not be touched afterwards.
		ta.recycle();
		View btn = findViewById(id);
		btn.setBackgroundResource(ThemeUtils.themingResInFrame(getThisContext(), background));
		btn.setContentDescription(getString(textRes));
	}
}
