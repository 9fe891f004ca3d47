/*
 * Keeps the article stylesheet as one cache file. queryCssFile downloads it only when the file is
 * missing, storeCss writes it, and genLocalCssFile creates an empty placeholder.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 * 文章页样式表，存为 css/article.css
 */
public class CssProvider {
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;

	public CssProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	private File cssFile() {
		File dir = new File(systemManagers.getAppCacheDir(), AppSettings.CACHE_CSS_DIR);
		// Creating the directory on every lookup lets storeCss and genLocalCssFile write without a
		// separate setup call.
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, "article.css");
	}

	public void storeCss(String css) throws IOException {
		// FileOutputStream truncates the file, so each store replaces the whole stylesheet.
		OutputStream out = new FileOutputStream(cssFile());
		try {
			out.write(css.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public String getCssFileName() {
		return cssFile().getAbsolutePath();
	}

	/**
	 * 本地没有样式表时从服务端取得并保存；仍然没有时返回 null
	 */
	public File queryCssFile() throws HttpException, IOException {
		File file = cssFile();
		if (!file.exists()) {
			try {
				VoCss css = zhiyueService.getCssWithContent().getMeta();
				// With no article text, nothing is written and the method returns null below.
				if (css.getArticle() != null)
					storeCss(css.getArticle());
			} catch (DataParserException e) {
				// Parse failures are rethrown as IOException, so the method declares only HTTP and
				// I/O exceptions.
				throw new IOException(e.getMessage(), e);
			}
		}
		return file.exists() ? file : null;
	}

	/**
	 * 本地没有样式表时生成一个空的，使页面引用的文件总是存在
	 */
	public void genLocalCssFile() throws IOException {
		File file = cssFile();
		// Once this empty file exists, queryCssFile sees it and no longer downloads until the file
		// is removed.
		if (!file.exists())
			file.createNewFile();
	}
}
