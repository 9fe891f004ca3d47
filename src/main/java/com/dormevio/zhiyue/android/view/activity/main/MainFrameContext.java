/*
 * Holds the collaborators that every frame of one main screen reads through getters. The fields
 * are final and set once in the constructor, so all frames built with one instance see the same
 * activity, fetcher, inflater, resources, request code and loading view for the screen's life.
 * Frames call getLoadingView on each load and pass getArticleRequestCode when they open an
 * article.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

/**
 * What the frames of a main screen share: the activity, its image fetcher and inflater, the request
 * code articles are opened with (MainFrameActivity refreshes the liked feed when it comes back with
 * result 1) and the loading view.
 */
public class MainFrameContext {
    private final Activity activity;
    private final ZhiyueApplication application;
    private final ZhiyueScopedImageFetcher imageFetcher;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final int articleRequestCode;
    private final IFrameLoadingView loadingView;

    public MainFrameContext(Activity activity, ZhiyueApplication application, ZhiyueScopedImageFetcher imageFetcher,
            LayoutInflater inflater, ZhiyueModel zhiyueModel, Resources resources, int articleRequestCode,
            MainMenuController mainMenuController, IFrameLoadingView loadingView) {
        this.activity = activity;
        this.application = application;
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
        this.resources = resources;
        this.articleRequestCode = articleRequestCode;
        this.loadingView = loadingView;
    }

    public Activity getActivity() {
        return activity;
    }

    public ZhiyueApplication getApplication() {
        return application;
    }

    public ZhiyueScopedImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * MainListFrameEvent passes this code to ArticleActivityFactory.startForResult, so the
     * activity can tell the article screen's result apart from others.
     */
    public int getArticleRequestCode() {
        return articleRequestCode;
    }

    /**
     * A frame calls onBeginLoading when its current fetch starts and onEndLoading when that fetch
     * ends or is cancelled.
     */
    public IFrameLoadingView getLoadingView() {
        return loadingView;
    }
}
