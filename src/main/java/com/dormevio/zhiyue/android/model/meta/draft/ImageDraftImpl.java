package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * An image of a draft: a local file (path, rotation) or, when not local, a server image id.
 */
public class ImageDraftImpl {
	String path;
	int rotate;
	/**
	 * When false, path holds a server image id instead of a file path, and rotate no longer
	 * applies.
	 */
	boolean local;

	public ImageDraftImpl() {
	}

	/**
	 * width and height are the size the caller shows the image at; the draft does not keep them.
	 */
	public ImageDraftImpl(LocalImgInfo info, boolean local, int width, int height) {
		this.path = info.getPath();
		this.rotate = info.getRotate();
		this.local = local;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
