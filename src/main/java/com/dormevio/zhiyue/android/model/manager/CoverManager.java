/*
 * Returns the cover history straight from ZhiyueApi. It keeps no state of its own.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 封面。
 */
public class CoverManager {

	final ZhiyueApi api;

	public CoverManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The covers shown so far (remote first, the stored copy when offline).
	 */
	public List<CoverBvo> getCoverHistory()
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Exceptions from the api, including network and parse failures, reach the caller
		// unchanged.
		return api.getCoverHistory();
	}
}
