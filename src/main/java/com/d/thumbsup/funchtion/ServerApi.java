/*
 * Client for the ad server. Each public request method flattens its arguments into name/value
 * pairs and passes them to post. post starts a named thread that calls request and then the
 * callback. request reads ServerUrl, form-encodes the pairs as UTF-8 and POSTs them to
 * ServerUrl/name. It then parses a 2xx response body as a JSONObject. loadDrawable instead blocks
 * the calling thread and throws rather than calling back.
 */
package com.d.thumbsup.funchtion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务器接口。地址为本地配置ServerUrl；每个请求在工作线程中以表单POST到 ServerUrl/名称，
 * 回调也在该工作线程中执行：成功为onSuccess(结果)，失败为onFailure(原因)
 */
public class ServerApi {

	/** 获取新的ClientId，onSuccess参数为id字符串（服务器未给出时为""） */
	public static void requestClientId(Context context, ResultCallback callback) {
		// No fields means an empty body; with result key client_id, a reply that lacks that key
		// still succeeds, with "".
		post(context, "clientid", new String[0], "client_id", callback);
	}

	/** 获取初始化数据，onSuccess参数为服务器返回的JSONObject */
	public static void requestInitData(Context context, String packageName, String clientId, String installedApps,
			String locale, String gameType, String paramsText, ResultCallback callback) {
		post(context, "init", new String[] { "package_name", packageName, "client_id", clientId,
				"installed_apps", installedApps, "locale", locale, "game_type", gameType, "params", paramsText },
				null, callback);
	}

	/** 上报展示 */
	public static void reportShow(Context context, String showAid, ResultCallback callback) {
		post(context, "show", new String[] { "show_aid", showAid }, null, callback);
	}

	/** 上报激活 */
	public static void reportActivation(Context context, String packageName, String clientId, String aId,
			ResultCallback callback) {
		post(context, "activation", new String[] { "package_name", packageName, "client_id", clientId, "a_id", aId },
				null, callback);
	}

	/**
	 * 在当前线程加载图片
	 * @return url为空时返回null
	 * @throws IOException 加载或解码失败
	 */
	public static Drawable loadDrawable(String url) throws IOException {
		if (url == null || url.equals("")) return null;
		try (InputStream in = new URL(url).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) throw new IOException("图片无法解码：" + url);
			return new BitmapDrawable(null, bitmap);
		}
	}

	/**
	 * @param fields 字段名与值交替排列
	 * @param resultKey 不为null时只回调返回JSON中该项的文本，否则回调整个JSONObject
	 */
	private static void post(final Context context, final String name, final String[] fields, final String resultKey,
			final ResultCallback callback) {
		// Each call gets its own thread named ServerApi-<name>, with no queue, so replies and
		// callbacks can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = request(context, name, fields);
				} catch (IOException | JSONException e) {
					// The failure argument is the request name plus the exception message, for
					// example "init: HTTP 500".
					if (callback != null) callback.onFailure(name + ": " + e.getMessage());
					return;
				}
				if (callback != null) {
					// request returns only a JSONObject, so the cast holds; with resultKey
					// "client_id" and the reply {"client_id":"x"}, onSuccess receives "x".
					callback.onSuccess(resultKey == null ? result : ((JSONObject) result).optString(resultKey, ""));
				}
			}
		}, "ServerApi-" + name).start();
	}

	private static JSONObject request(Context context, String name, String[] fields) throws IOException, JSONException {
		String serverUrl = ConfigUtils.getString(context, "ServerUrl", "");
		// A missing setting fails before any connection is made, as an IOException that post
		// reports through onFailure.
		if (serverUrl.equals("")) throw new IOException("ServerUrl未配置");
		StringBuilder body = new StringBuilder();
		// fields holds names and values in turn and must have even length; a null value is sent as
		// empty. For example, {"show_aid","a b"} becomes show_aid=a+b.
		for (int i = 0; i < fields.length; i += 2) {
			if (i > 0) body.append('&');
			body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + name).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			// A status outside 200–299 becomes an IOException, for example "HTTP 404", so the
			// caller receives onFailure.
			if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// The loop ends when read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) > 0;) answer.write(buffer, 0, n);
			}
			// A body that is not a JSON object throws JSONException, which post also reports
			// through onFailure.
			return new JSONObject(answer.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
