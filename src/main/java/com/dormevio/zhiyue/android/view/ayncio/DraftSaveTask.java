/*
 * Runs draftManager.flush once on a background thread; with no callback, callers do not learn when
 * it finishes.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.service.draft.DraftManager;

/**
 * Writes the manager's drafts out off the main thread.
 */
public class DraftSaveTask extends AsyncTask<Void, Void, Void> {

	private final DraftManager draftManager;

	public DraftSaveTask(DraftManager draftManager) {
		this.draftManager = draftManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		draftManager.flush();
		return null;
	}
}
