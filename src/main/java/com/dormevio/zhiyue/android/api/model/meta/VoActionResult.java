package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer of the share calls: the same result and message as ResultMessage.
 */
public class VoActionResult extends ResultMessage {
}
