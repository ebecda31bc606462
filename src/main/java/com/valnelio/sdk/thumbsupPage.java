/*
 * Task page for game mode. show saves the game, the non-null tasks and the callback in static
 * fields, then starts the page on the main thread. onCreateContent reads those fields to fill in
 * the title, the three pictures and the task list. Because the state is static, a second show
 * before the page opens replaces what the first one set.
 */
package com.valnelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.d.thumbsup.funchtion.ActivityComponent;
import com.d.thumbsup.funchtion.UiThread;

import java.util.ArrayList;

/** 游戏模式的任务页：游戏标题、三张图片和任务列表
 *
 */
public class thumbsupPage extends ActivityComponent {

	static GameInfo gameInfo;
	/** 任务列表，不含解析失败的空项；ThumbsupItemAdapter据此判断任务是否全部完成 */
	static ThumbsItem[] items;
	static ThumbsupCallback callback;

	/** 显示任务页
	 * @param context 能启动页面的上下文
	 * @param okCallback 任务执行后回调
	 */
	public static void show(final Context context, GameInfo game, ThumbsItem[] thumbsItems, ThumbsupCallback okCallback) {
		// Null entries are dropped, so {a, null, b} becomes {a, b}; a null array gives an empty
		// one.
		ArrayList<ThumbsItem> list = new ArrayList<ThumbsItem>();
		if (thumbsItems != null) {
			for (ThumbsItem item : thumbsItems) {
				if (item != null) list.add(item);
			}
		}
		gameInfo = game;
		items = list.toArray(new ThumbsItem[0]);
		callback = okCallback;
		// startActivity is posted to the main thread, so show can be called from any thread,
		// including a ServerApi callback thread.
		UiThread.post(new UiThread.Task(){
			@Override
			public void run() {
				context.startActivity(new Intent(context, thumbsupPage.class));
			}});
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		setContentLayout("thumbsup_page");
		// Without gameInfo, the title and pictures keep their layout defaults.
		if (gameInfo != null) {
			findTextView("thumbsup_page_title").setText(gameInfo.title);
			((ImageView) findView("thumbsup_page_picture1")).setImageDrawable(gameInfo.drawable1);
			((ImageView) findView("thumbsup_page_picture2")).setImageDrawable(gameInfo.drawable2);
			((ImageView) findView("thumbsup_page_picture3")).setImageDrawable(gameInfo.drawable3);
		}
		((ListView) findView("thumbsup_page_list")).setAdapter(new ThumbsupItemAdapter(this, "thumbsup_item", items));
	}

	@Override
	public void onViewClick(String idName) {
		if (idName.equals("thumbsup_page_close")) {
			finish();
		}
	}
}
