package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * UN_PROCESS: saved or waiting; FAILED: its upload failed, it waits in the draft box.
 */
public enum UploadStat {
	/**
	 * A draft starts as UN_PROCESS and moves to FAILED only when its upload fails.
	 */
	UN_PROCESS, FAILED
}
