/*
 * The kinds of draft; each Draft subclass returns one from type().
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public enum DraftType {
	tougao, article, article_post, post, text_comment, audio_comment
}
