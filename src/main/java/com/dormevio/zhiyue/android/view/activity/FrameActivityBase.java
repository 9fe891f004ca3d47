package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the app's screens: ZhiyueActivity plus the activity as a themed Context for inner classes, and the
 * return menu (swiping it fully open finishes the screen).
 */
public class FrameActivityBase extends ZhiyueActivity {

	/** Null until initSlidingMenu, or set by the subclass itself (the main screen's own menu). */
	protected SlidingMenu menu;

	/**
	 * Overridable, so the theming calls in FrameActivity resolve against whatever Context a
	 * subclass returns.
	 */
	protected Context getThisContext() {
		return this;
	}

    /**
     * The shown callers run this after setContentView, because SLIDING_CONTENT moves the
     * activity's current content into the menu's above view.
     */
    protected void initSlidingMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow_sliding);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setBehindWidthRes(R.dimen.slidingmenu_return_menu_width);
        menu.setMenu(R.layout.menu_finish);
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // Swiping the menu fully open is treated as a back action and runs the save-draft
                // check in finish.
                finish();
            }
        });
    }
}
