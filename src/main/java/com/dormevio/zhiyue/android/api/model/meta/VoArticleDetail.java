package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 文章详情（article/body）
 */
public class VoArticleDetail extends ArticleBvo {
}
