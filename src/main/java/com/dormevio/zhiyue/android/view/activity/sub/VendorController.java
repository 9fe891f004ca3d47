/*
 * Shows share-target icons for three vendors and lets the user toggle each one in the draft's
 * targets string. Targets are stored as a run of "id," entries, and membership is tested by
 * substring. initImgByUserVendors reads the vendors from the application model. It hides the icon
 * of any vendor that is absent, and for each vendor present it binds a toggle listener and shows
 * the active drawable if the vendor is already a target.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

public class VendorController {

	private final Activity activity;
	private final PostDraft postDraft;

	public VendorController(Activity activity, PostDraft postDraft) {
		this.activity = activity;
		this.postDraft = postDraft;
	}

	public void initImgByUserVendors() {
		Vendors vendors = ((ZhiyueApplication) this.activity.getApplication())
				.getZhiyueModel().getVendors();
		// With no vendors, all three icons keep their layout state and get no listeners.
		if (vendors == null) {
			return;
		}
		Vender sinaVender = vendors.getVendor(Vender.SINA_WEIBO_TAG);
		ImageView sina = (ImageView) this.activity
				.findViewById(R.id.sns_sina);
		initOneImg(sinaVender, sina);

		Vender txVender = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
		ImageView tx = (ImageView) this.activity
				.findViewById(R.id.sns_tengxun);
		initOneImg(txVender, tx);

		Vender qqVender = vendors.getVendor(Vender.QQ_TAG);
		ImageView qq = (ImageView) this.activity.findViewById(R.id.sns_qq);
		initOneImg(qqVender, qq);
	}
	private void initOneImg(Vender v, ImageView img) {
		if (v == null) {
			img.setVisibility(ImageView.GONE);
		} else {
			bindListener(v, img);
			setImg(v, img);
		}
	}
	/**
	 * Only switches to the active drawable; a vendor that is not a target keeps whatever image the
	 * layout set.
	 */
	private void setImg(Vender v, ImageView img) {
		String targetEntry = v.getId() + ",";
		if (postDraft.getTargets().contains(targetEntry)) {
			img.setImageResource(getImageResourceId(v.getId(), false));
		}
	}
	private void bindListener(final Vender vender, final ImageView imageView) {
		if (vender != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String targetEntry = vender.getId() + ",";
					boolean wasTarget = postDraft.getTargets().contains(targetEntry);
					// Deselecting removes every occurrence of the "id," entry. Selecting appends
					// one only when the vendor is bound; clicking an unbound vendor leaves both
					// the draft and the icon unchanged.
					if (wasTarget) {
						postDraft
								.setTargets(postDraft.getTargets().replaceAll(
										targetEntry, ""));
					} else {
						if (!vender.isBinded()) {
							return;
						}
						postDraft.setTargets(postDraft.getTargets() + targetEntry);
					}
					// After the toggle, wasTarget is true when the vendor was just removed, which
					// selects the plain drawable.
					imageView.setImageResource(getImageResourceId(
							vender.getId(), wasTarget));
				}
			});
		}
	}
	/**
	 * Maps a vendor id to its drawable: for the Sina tag with deselected false the result is
	 * sns_sina_active, and with true it is sns_sina. An unknown id returns -1.
	 */
	private static int getImageResourceId(final String id, boolean deselected) {
		if (Vender.SINA_WEIBO_TAG.equals(id)) {
			return deselected ? R.drawable.sns_sina : R.drawable.sns_sina_active;
		} else if (Vender.TENGXUN_WEIBO_TAG.equals(id)) {
			return deselected ? R.drawable.sns_tengxun : R.drawable.sns_tengxun_active;
		} else if (Vender.QQ_TAG.equals(id)) {
			return deselected ? R.drawable.sns_qq : R.drawable.sns_qq_active;
		}
		return -1;
	}

}
