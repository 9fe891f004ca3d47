/*
 * Builds the exchange ad shown in an activity's ad_holder stub for one Promoter. initAdView
 * reports an impression, then picks a layout from the promoter's display type and, for text ads,
 * from the style integer resource. It inflates that layout into the stub with a delayed entry
 * animation and wires its clicks. Clicks go through open, which sends a view intent to another
 * app, or through the internal browser for banner pages. The stub is inflated here, so the call
 * expects it still uninflated in the activity's layout.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.umeng.xp.Promoter;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

public class UmengAdView {
	private Activity context;
	private UmengAdFetcher umengAdFetcher;
	private Resources resources;
	private ZhiyueScopedImageFetcher imageFetcher;

	public UmengAdView(Activity context, UmengAdFetcher umengAdFetcher, Resources resources, ZhiyueScopedImageFetcher imageFetcher) {
		this.context = context;
		this.umengAdFetcher = umengAdFetcher;
		this.resources = resources;
		this.imageFetcher = imageFetcher;
	}

	public void initAdView(final Promoter promoter) {
		// Nothing is reported or shown for a null promoter or one without an icon.
		if (promoter != null && !TextUtils.isEmpty(promoter.icon)) {
			ExchangeDataService service = umengAdFetcher.getService();
			service.reportImpression(promoter);
			
			ViewStub stub = (ViewStub) this.context.findViewById(R.id.ad_holder);
			View ad_holder;
			// The same start delay from resources is applied to whichever layout gets inflated.
			int adStartOffset = resources.getInteger(R.integer.umeng_ad_start_offset);

			if (promoter.display_type == 0) {// 文字广告
				int adStyle = resources.getInteger(R.integer.umeng_ad_style);
				// With a style value other than 0 or 1, a text ad inflates nothing, though the
				// impression has already been reported.
				if (adStyle == 0) {// 友盟自带样式
					stub.setLayoutResource(R.layout.umeng_ad);
					ad_holder = stub.inflate();
					Animation ani = AnimationUtils.loadAnimation(this.context, R.anim.anim_umeng_ad);
					ani.setStartOffset(adStartOffset);
					ad_holder.startAnimation(ani);
					ImageButton umeng_btn = (ImageButton) ad_holder.findViewById(R.id.umeng_btn);
					ExchangeViewManager manager = new ExchangeViewManager(this.context, service);
					manager.addView(7,
							umeng_btn,
							resources.getDrawable(R.drawable.btn_umeng_ad));

				} else if (adStyle == 1) {// 自定义样式
					stub.setLayoutResource(R.layout.umeng_ad_custom);
					ad_holder = stub.inflate();
					Animation ani = AnimationUtils.loadAnimation(this.context, R.anim.anim_umeng_ad);
					ani.setStartOffset(adStartOffset);
					ad_holder.startAnimation(ani);
					ImageView iconView = (ImageView) ad_holder.findViewById(R.id.ad_img);
					imageFetcher.loadImageByUrl(promoter.icon, iconView, null);

					TextView textView = (TextView) ad_holder.findViewById(R.id.ad_title);
					textView.setText(promoter.title);

					TextView describeView = (TextView) ad_holder.findViewById(R.id.ad_desc);
					describeView.setText(promoter.ad_words);

					Button ad_download = (Button) ad_holder.findViewById(R.id.ad_download);
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (promoter.provider.startsWith("http://")) {
								open(promoter.provider);
							} else {
								open(promoter.url);
							}
						}
					};
					ad_holder.setOnClickListener(onClickListener);
					ad_download.setOnClickListener(onClickListener);
				}

			} else {// banner 广告
				// The stub's width is set to fill the parent before inflating, since ViewStub
				// passes its own layout params to the inflated view; the inflated view's width is
				// set again below.
				ViewGroup.LayoutParams layoutParams = stub.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
				stub.setLayoutResource(R.layout.umeng_ad_alternative);
				ad_holder = stub.inflate();
				ViewGroup.LayoutParams ad_holderlayoutParams = ad_holder.getLayoutParams();
				ad_holderlayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
				Animation ani = AnimationUtils.loadAnimation(this.context, R.anim.anim_umeng_ad);
				ani.setStartOffset(adStartOffset);
				ad_holder.startAnimation(ani);
				ImageView iconView = (ImageView) ad_holder.findViewById(R.id.umeng_ad_img);
				imageFetcher.loadImageByUrl(promoter.img, iconView, null);

				// Links ending in .apk go to an external app through open; all other urls load in
				// the internal browser titled with the promoter's title.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (promoter.url.endsWith(".apk")) {
							open(promoter.url);
						} else {
							InternalBrowserFactory.start(context, promoter.title, promoter.url, true, false, null, true);
						}
					}
				};
				ad_holder.setOnClickListener(onClickListener);
			}
		}		

	}
	
	/**
	 * Starts the view intent only when some activity can handle it; otherwise a short notice says
	 * no browser was found.
	 */
	private void open(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (SystemManagers.intentCanBeHandled(context, intent))
			context.startActivity(intent);
		else {
			Notice.notice(context, "找不到浏览器");
		}
	}
}
