/*
 * Menu screen laid out from nav_split_grid, with a background image, a ViewPager of menu pages and
 * a footer, and with the pager's page changes passed to the footer controller through
 * PageChangeListener. The background image id comes from the model's AppResource when one is
 * present, or otherwise from an asynchronous SplitImgLoader whose callback applies it. The loader
 * is cancelled once an image is applied and again on destroy.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.SplitImgLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

public class SplitMenuActivity extends AbstractMenuActivity {

    private static final String TAG = "SplitMenuActivity";

    private ImageView imageView;

    private String imgId;
    private SplitImgLoader imgLoader;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        onAbstractCreate(savedInstanceState, R.layout.nav_split_grid);
	}

    @Override
	protected void initViewController() {

        loadImg();

        ViewGroup footerView = (ViewGroup) findViewById(R.id.footer);
		PageMenuFooterViewController menuFooterViewController = new PageMenuFooterViewController(footerView,
                application, menuAction, scopedImageFetcher);

		ViewPager viewPager = (ViewPager) findViewById(R.id.nav_grid_pager);
        SplitMenuPapersController menuPapersController = new SplitMenuPapersController(this, scopedImageFetcher,
                viewPager, menuAction, application.getZhiyueModel().getAppCountsManager());
        menuPapersController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));

        // Only the footer receives user info, while both the pager and footer controllers are
        // registered as changers with the base activity.
        addUserInfo(menuFooterViewController);
		addChanger(menuPapersController);
		addChanger(menuFooterViewController);
	}

    @Override
    protected void setBackGround() {}

    @Override
    protected void onDestroy() {
        if (imgLoader != null) {imgLoader.cancel(true);}
        super.onDestroy();
    }

    private void loadImg() {
        imageView = (ImageView) findViewById(R.id.nav_grid_bg);
        AppResource appResource = application.getZhiyueModel()
                .getAppResource();
        if (appResource == null) {
            loadAppResource();
        } else {
            imgId = appResource.getNaviTitleImg();
            setImg();
        }
    }

    private void setImg() {
        scopedImageFetcher.loadImage(imgId, imageView);
        // Cancelling after the image request stops any loader still running; on the callback path
        // this is the loader that just finished.
        if (imgLoader != null) {imgLoader.cancel(true);}
    }

    private void loadAppResource() {
        imgLoader = new SplitImgLoader(application);
        imgLoader.setCallback(new SplitImgLoader.Callback() {
            @Override
            public void handle(Exception e, String loadedImgId) {
                // An error is only logged, and loadedImgId is applied either way.
                if (e != null) {
                    Log.e(TAG, e);
                }
                imgId = loadedImgId;
                setImg();
            }
        });
        imgLoader.execute();
    }
}
