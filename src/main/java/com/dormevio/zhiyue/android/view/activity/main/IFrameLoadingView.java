package com.dormevio.zhiyue.android.view.activity.main;

/**
 * Shows that the current frame is loading (the header progress in MainFrameActivity).
 */
public interface IFrameLoadingView {
    void onBeginLoading();

    /**
     * MainListFrameEvent may call this without an earlier onBeginLoading.
     */
    void onEndLoading();
}
