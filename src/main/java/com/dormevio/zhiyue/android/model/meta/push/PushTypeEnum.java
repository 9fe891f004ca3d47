package com.dormevio.zhiyue.android.model.meta.push;

/**
 * The ordinal is the type code of PushIntent; keep the order.
 */
public enum PushTypeEnum {
	/**
	 * Append new kinds at the end; the ordinals are stored in PushIntent JSON.
	 */
	article, qmid
}
