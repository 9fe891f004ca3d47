/*
 * Tells a FileStorage which directory holds its files and how many files it keeps.
 */
package com.dormevio.zhiyue.android.api.io.disk.config;

import java.io.File;

/**
 * 本地缓存的位置与容量
 */
public interface StorageConfig {

	File getRootDir();

	int getMaxItems();
}
