// Stand-in for the app's content server (app-server.example and img-server.example): a local HTTP server.
package com.dormevio.zhiyue.server;

import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 应用以 JVM 的代理设置（-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口）连到这里，请求行带着完整地址，
 * 按主机和路径交给 Store。数据从 stubs/server-data.json 读入（相对于当前目录），只在内存中
 */
public class ContentServer {
	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer http;
	private final Store store;

	private ContentServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	/**
	 * port 为 0 时用一个空闲端口
	 */
	public static ContentServer start(int port) throws Exception {
		ContentServer server = new ContentServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0),
				new Store(new File("stubs")));
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			Map<String, String> params = new HashMap<>();
			form(uri.getRawQuery(), params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (contentType != null && contentType.startsWith("multipart/"))
				file = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
			else
				form(new String(body, UTF_8), params);
			// 没有设 executor：请求在一个线程里依次处理
			Object answer = store.answer(String.valueOf(host), uri.getPath(), params, file);
			if (answer == null) {
				status = 404;
				out = new byte[0];
			} else if (answer instanceof byte[]) {
				type = "application/octet-stream";
				out = (byte[]) answer;
			} else if (answer instanceof String) {
				type = "text/html; charset=UTF-8";
				out = ((String) answer).getBytes(UTF_8);
			} else {
				out = JsonWriter.writeValue(answer).getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain; charset=UTF-8";
			out = e.toString().getBytes(UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String s, Map<String, String> params) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	/**
	 * 文字部分放进 params，返回 "file" 部分的内容
	 */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] file = null;
		for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (part.substring(0, head).contains("filename="))
				file = value;
			else
				params.put(name.group(1), new String(value, UTF_8));
		}
		return file;
	}
}
