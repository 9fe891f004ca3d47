// Stand-in for Umeng's ad exchange SDK class com.umeng.xp.Promoter: one ad's fields.
package com.umeng.xp;

public class Promoter {

	public String icon, title, ad_words, provider, url, img;
	/** 0 for a text ad, anything else for a banner. */
	public int display_type;
}
