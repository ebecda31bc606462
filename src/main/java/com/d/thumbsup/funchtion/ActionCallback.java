/*
 * Callback with no arguments, run when a click or other action finishes.
 */
package com.d.thumbsup.funchtion;

/**
 * 动作回调，点击等操作完成时调用
 */
public interface ActionCallback {
	void onAction();
}
