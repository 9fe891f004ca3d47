package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Holds resource settings for the app, here the image on the navigation title bar.
 */
public class AppResource {
	/**
	 * url of image on navi title bar
	 */
	String naviTitleImg;

	public String getNaviTitleImg() {
		return naviTitleImg;
	}

	public void setNaviTitleImg(String naviTitleImg) {
		this.naviTitleImg = naviTitleImg;
	}

}
