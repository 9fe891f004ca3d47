package com.dormevio.zhiyue.android.model.meta.cover;

/**
 * A full-screen cover of the app; no field is read in the app yet.
 */
public class CoverMeta {
}
