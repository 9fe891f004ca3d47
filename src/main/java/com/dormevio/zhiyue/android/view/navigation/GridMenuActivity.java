/*
 * Grid version of the menu screen: it is created with the nav_grid layout and builds a pager of
 * menu pages and a footer, both sharing the activity's MenuAction and image fetcher.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

public class GridMenuActivity extends AbstractMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_grid);
	}

	@Override
	protected void initViewController() {
		final ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		PageMenuFooterViewController footerController = new PageMenuFooterViewController(footer, application, menuAction, scopedImageFetcher);
		
		final ViewPager pagers = (ViewPager) findViewById(R.id.nav_grid_pager);
		GridMenuPapersController gridMenuPapersController = new GridMenuPapersController(this, scopedImageFetcher, pagers, menuAction);
		
		// Page changes in the pager are forwarded to the footer. Both controllers receive clip
		// list updates, pager first, and the footer also receives user-info refreshes.
		gridMenuPapersController.setOnPageChangeListener(new PageChangeListener(footerController));
		
		this.addChanger(gridMenuPapersController);
		this.addChanger(footerController);
		this.addUserInfo(footerController);
	}
}
