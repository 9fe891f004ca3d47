package com.dormevio.zhiyue.android.view.navigation.controller;

/**
 * Shows the current page, counted from 1.
 */
public interface SetCurrentPage {
    /**
     * curPage is 1-based, and PageChangeListener adds 1 to the pager position.
     */
    void setCurrentPage(int curPage);
}
