package com.dormevio.zhiyue.android.view.activity.main;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State shared by the frames of one main screen: whether a refresh is running.
 */
public class IMainFrameStatus {
    /**
     * There is one flag for all frames of the screen, so a pull on one frame is refused while
     * another frame's refresh runs.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Returns false when a refresh is already running; otherwise marks one as running.
     */
    public boolean ifNotRefreshingThenSetRefreshing() {
        return refreshing.compareAndSet(false, true);
    }

    /**
     * Called by the frame when its load ends, however it ends.
     */
    public void setNotRefreshing() {
        refreshing.set(false);
    }
}
