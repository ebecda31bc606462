/*
 * Posts tasks to the main Looper through one Handler, which is created lazily under the class lock
 * on first use.
 */
package com.d.thumbsup.funchtion;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程工具：任务都投递到主线程的Looper上执行
 */
public class UiThread {
	/** 在主线程执行的任务 */
	public static abstract class Task implements Runnable {
	}

	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static void post(Task task) {
		getHandler().post(task);
	}
}
