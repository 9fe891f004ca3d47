package com.dormevio.zhiyue.android.service;

/**
 * Its name is the intent action that starts the shared push service (PushService in the manifest).
 */
public interface IArticleNotifyService {
}
