/*
 * Launches one of three article screens, passes their settings as Intent extras, and reads those
 * settings back on the receiving side. Every start variant goes through buildIntent. It picks the
 * target activity from type, copies the flags into extras, stores the atom in the ZhiyueBundle
 * singleton and sends only the long id that comes back. getInputAtom later turns that id back into
 * the atom. When buildIntent returns null, nothing is launched and the start methods return false.
 * The flag keys are private, so both the launching side and the reading side must go through this
 * class.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;

import java.util.Iterator;
import java.util.List;

public class ArticleActivityFactory {
	/**
	 * Public because the atom travels as a long id under this key, not as a serialized object;
	 * buildIntent writes it and getInputAtom reads it.
	 */
	public static final String KEY_ATOM = "atom";

	private static final String KEY_TITLE = "title";
	private static final String KEY_SHOW_LINK = "showLink";
	private static final String KEY_NEED_AD = "needAd";
	private static final String KEY_NEED_LIKE = "needLike";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_NEED_COMMENT = "needComment";
	private static final String KEY_NEED_MORE = "needMore";

	public static boolean startForResult(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int type, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, type);
		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		// The transition is set right after the launch call so it applies to this switch; it never
		// runs when buildIntent returned null, since the method has already returned false.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int type) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, type);
		if (intent == null)
			return false;

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd, int type) {
		// Shorter overload: identical to the full start with needMore fixed at false.
		return start(activity, title, atom, needLike, needShare, showLink,
				needComment, needAd, false, type);
	}

	public static boolean startForResult(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd, int type,
			int requestCode) {
		// Same as the other startForResult except needMore is always false here.
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, false, type);
		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		// Unlike every other flag read here, the comment section defaults to on when the extra is
		// absent.
		return intent.getBooleanExtra(KEY_NEED_COMMENT, true);
	}

	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, false);
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		// A missing extra yields -1, which is passed to peek as is; a present id is the one
		// returned by the bundle put in buildIntent.
		long id = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(id);
	}

	/**
	 * 
	 * 跳转至不同的文章样式
	 * 
	 * @param context
	 * @param title
	 *            文章标题
	 * @param atom
	 *            文章所对应的 cardMeta
	 * @param needLike
	 *            开启点赞功能
	 * @param needShare
	 *            开启分享功能
	 * @param showLink
	 *            在菜单中展示查看原文
	 * @param needAd
	 *            是否需要广告位
	 * @param needComment
	 *            是否需要评论区
	 * @param type
	 *            0=nomarl 1=gallery 2=photo gallery
	 * @return
	 */
	private static Intent buildIntent(Context context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int type) {
		// cls stays null for any type other than 0, 1 or 2, and the null check below then returns
		// null.
		Class<?> cls = null;
		switch (type) {
		case 0:
			cls = ArticleActivity.class;
			break;
		case 1:
			// 判断图片内容有效性
			List<ImageInfo> imageInfos = atom.getArticle().getContent()
					.getImageInfos();
			// Gallery style needs at least one image, and every image must have a non-blank id;
			// one blank id, e.g. the third of five, rejects the whole article and returns null.
			if (imageInfos == null || imageInfos.size() == 0) {
				return null;
			} else {
				for (ImageInfo imageInfo : imageInfos) {
					// 异常情况
					if (StringUtils.isBlank(imageInfo.getImageId())) {
						return null;
					}
				}
			}
			cls = ArticleGallaryActivity.class;
			break;
		case 2:
			cls = PhotoGalleryActivity.class;
			break;
		default:
			break;
		}
		if (cls == null)
			return null;

		Intent intent = new Intent(context, cls);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);
		// The atom is stored only after a target class is settled, so rejected types and rejected
		// galleries put nothing into the bundle.
		long id = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, id);
		return intent;
	}

}
