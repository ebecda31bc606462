package com.valnelio.sdk;

/**
 * 接口回调
 * 
 *
 */
public interface ThumbsupCallback {
	/**
	 * 成功回调
	 */
	void onSuccess();

	/**
	 * 失败回调
	 */
	void onFailure();
}
