// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu: a left menu behind the activity's content.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	/** A swipe anywhere opens the menu; touch mode 0 takes it only from the left edge. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout above;
	private View behind;
	private int behindWidth = -1, behindOffset, shadowWidth, touchMode;
	private Drawable shadow;
	private float fadeDegree, downX, downY;
	private boolean showing, dragging, slidingEnabled = true;
	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// The menu always sits on the left: LEFT is the only mode the app sets.
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** The part of the content still visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, while the library with SLIDING_WINDOW moves the whole window
		// instead of the content.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
	}

	public void setMenu(View menu) {
		if (behind != null)
			removeView(behind);
		behind = menu;
		menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing)
			showContent();
		else
			showMenu();
	}

	/**
	 * The menu jumps open at once here, while the library animates the slide and calls onOpened
	 * only after it ends.
	 */
	private void showMenu() {
		boolean opening = !showing;
		if (opening && onOpenListener != null)
			onOpenListener.onOpen();
		showing = true;
		slideTo(menuWidth(getWidth()));
		if (opening && onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	private void showContent() {
		showing = false;
		slideTo(0);
	}

	private int menuWidth(int width) {
		return behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
	}

	/** Shifts the content right by x; the menu fades in as it is uncovered. */
	private void slideTo(float x) {
		above.setTranslationX(x);
		if (behind != null) {
			behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
			int w = menuWidth(getWidth());
			behind.setAlpha(w == 0 ? 1 : 1 - fadeDegree * (1 - x / w));
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (behind != null)
			behind.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (showing)
			slideTo(menuWidth(getWidth()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) above.getTranslationX();
		if (shadow != null && x > 0) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}

	/** A horizontal swipe towards the other state; while closed, touch mode 0 takes it only from the left edge. */
	private boolean canDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float edge = 48 * getResources().getDisplayMetrics().density;
		return Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (showing ? dx < 0 : dx > 0 && (touchMode == TOUCHMODE_FULLSCREEN || downX < edge));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled || behind == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While open, a touch on the uncovered content belongs to the menu (a tap closes it).
			return showing && downX >= menuWidth(getWidth());
		case MotionEvent.ACTION_MOVE:
			dragging = canDrag(ev);
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled || behind == null)
			return false;
		int w = menuWidth(getWidth());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging || canDrag(ev)) {
				dragging = true;
				slideTo(Math.max(0, Math.min(w, (showing ? w : 0) + ev.getX() - downX)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag settles on the nearer side; a tap on the uncovered content closes the menu.
			if (dragging ? above.getTranslationX() > w / 2 : showing && downX < w)
				showMenu();
			else
				showContent();
			dragging = false;
			break;
		}
		return true;
	}
}
