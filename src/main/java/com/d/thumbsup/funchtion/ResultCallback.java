/*
 * Callback with two outcomes whose arguments each caller defines; ServerApi passes one value.
 */
package com.d.thumbsup.funchtion;

/**
 * 结果回调，参数由调用方约定
 */
public interface ResultCallback {
	void onSuccess(Object... params);

	void onFailure(Object... params);
}
