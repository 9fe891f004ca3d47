package com.dormevio.zhiyue.android.model.meta.draft;

public enum UploadStat {
	UN_PROCESS
}
