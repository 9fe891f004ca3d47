package com.dormevio.zhiyue.android.view.activity.main.cover;

import android.view.View;

/**
 * The full-screen cover over the main frame; the back key dismisses it first.
 */
public class CoverViewController {
    private final View coverView;

    public CoverViewController(View coverView) {
        this.coverView = coverView;
    }

    public boolean isShowing() {
        // INVISIBLE counts as not showing, just like GONE.
        return coverView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        // GONE, so the cover takes no space once dismissed.
        coverView.setVisibility(View.GONE);
    }
}
