/*
 * The stat of community posts, the same as ArticleStat; ContribItem fills it from the server's
 * counts.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

public class ContribStat extends ArticleStat {

	public ContribStat(int views, int likes, int shares, int comments) {
		super(views, likes, shares, comments);
	}
}
