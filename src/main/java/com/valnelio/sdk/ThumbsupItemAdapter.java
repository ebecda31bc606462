/*
 * Binds task entries to list rows and handles row clicks. A click on an unfinished entry runs the
 * completion action at once or, when the entry has a message, shows MsgPage first and runs the
 * action from that page's click. The completion action works on the UI thread: it marks the entry
 * done, greys its button, opens the target app or its fallback URL, reports the activation and
 * notifies thumbsupPage.callback. Marking an entry done feeds updateTaskState, which clears the
 * SDK's hasTask flag once every entry is done.
 */
package com.valnelio.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.thumbsup.funchtion.ActionCallback;
import com.d.thumbsup.funchtion.ItemListAdapter;
import com.d.thumbsup.funchtion.ServerApi;
import com.d.thumbsup.funchtion.UiThread;

/** 任务列表项
 *  
 */
class ThumbsupItemAdapter extends ItemListAdapter<ThumbsItem> {

	public ThumbsupItemAdapter(Context context, String viewName, ThumbsItem[] items) {
		super(context, viewName, items);
	}
	
	//所有任务都已完成时关闭总任务开关
	private void updateTaskState(){
		// This only acts while hasTask is true. Once the flag is cleared, ThumbsupSdk.Open returns
		// early, so the task page is not shown again.
		if (ThumbsupSdk.HaveTask()) {
			if (thumbsupPage.items==null) {
				return;
			}
			boolean haveTask= false;
			for (ThumbsItem t : thumbsupPage.items) {
				if(!t.taskDone){	//任一状态未完成，则还有任务，可以打开
					haveTask =true;
					break;
				}
			}
			if(!haveTask){
				ThumbsupSdk.hasTask=false;
			}
		}
	}
	
	@Override
	public void onItemClick(final Context context, final ThumbsItem item) {
		if(!item.taskDone){
			final ImageView button  = (ImageView) findView("thumbsup_iteam_button");
			//点击后执行的逻辑
			final ActionCallback actionCallback = new ActionCallback(){
				@Override
				public void onAction() {
					// Once this task has run, taskDone is true and the check above ignores further
					// clicks on the same row.
					UiThread.post(new UiThread.Task(){
						@Override
						public void run() {
							//完成后，按钮灰掉
							item.taskDone = true;
							updateTaskState();
							button.setImageDrawable(item.darkDrawable);
							ThumbsupUtils.openWithFallback(context, item.packageName, item.appUrl, item.url);
							ServerApi.reportActivation(context, ThumbsupSdk.packageName, ThumbsupSdk.clientId, item.aId, null);
							if (thumbsupPage.callback!=null) {
								//通知页面回调
								UiThread.post(new UiThread.Task(){
									@Override
									public void run() {
										thumbsupPage.callback.onSuccess();
									}});
							}
						}});
				}};
			
			//先显示引导界面，再回调
			if (item.hasMsg) {
				MsgPage.show(context, item.msgDrawable, item.counter, actionCallback);
			} else {
				actionCallback.onAction();
			}
		}
		
	}

	@Override
	public void bindItem(ThumbsItem data) {
		//背景设为白色
		View viewLayout = findView("thumbsup_layout_bg");
		viewLayout.setBackgroundColor(Color.WHITE);
		// The width stays as the layout sets it. The design height of 155 becomes 154 px on a 720
		// px screen through scaleHeight.
		ThumbsupSdk.applyDesignSize(viewLayout, ViewGroup.LayoutParams.WRAP_CONTENT, 155);
		
		ImageView logo = (ImageView) findView("thumbsup_iteam_icon");
		logo.setImageDrawable(data.logo);
		if (data.logo!=null) ThumbsupSdk.fitViewToDrawable(logo, data.logo, 720,1280);
		//未完成显示点亮图，完成后显示灰色图
		ImageView button = (ImageView) findView("thumbsup_iteam_button");
		button.setImageDrawable(!data.taskDone?data.lightDrawable:data.darkDrawable);
		ThumbsupSdk.fitViewToDrawable(button, !data.taskDone?data.lightDrawable:data.darkDrawable, 720,1280);
		
		TextView textView1 = (TextView) findView("thumbsup_note1");
		textView1.setText(data.title);
		
		TextView textView2 = (TextView) findView("thumbsup_note2");
		textView2.setText(data.timesText);
	}

}
