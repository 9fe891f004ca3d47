/*
 * Adapts ViewPager selection events to SetCurrentPage, converting the pager's zero-based position
 * into the one-based page number it expects.
 */
package com.dormevio.zhiyue.android.view.utils.listener.page;

import android.support.v4.view.ViewPager;

import com.dormevio.zhiyue.android.view.navigation.controller.SetCurrentPage;

/**
 * Passes the selected pager page on, counted from 1.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final SetCurrentPage setCurrentPage;

	public PageChangeListener(SetCurrentPage setCurrentPage) {
		this.setCurrentPage = setCurrentPage;
	}

	@Override
	public void onPageSelected(int position) {
		// Position 0, the first page, goes out as 1.
		setCurrentPage.setCurrentPage(position + 1);
	}
}
