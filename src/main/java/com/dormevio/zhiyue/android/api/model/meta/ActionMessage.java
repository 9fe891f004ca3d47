/*
 * Holds an action's outcome as a numeric code and a message, plus the id of any newly created
 * object.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ActionMessage {

	private int code;
	private String message;
	// 新建对象的 id，如上传图片得到的 imageId
	private String id;

	public ActionMessage() {
	}

	public ActionMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Takes the code and message from a VoActionResult's getResult and getMessage; id stays null
	 * until setId is called.
	 */
	public ActionMessage(VoActionResult result) {
		this(result.getResult(), result.getMessage());
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
