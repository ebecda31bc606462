/*
 * Full-screen message page with a countdown that gates the close action. The static show method
 * stores the background, the seconds and the callback in static fields, then starts this activity
 * on the UI thread, where onCreateContent reads them back. updateCountDown reschedules itself once
 * a second and decrements the shared counter; at zero it swaps in the finish image and enables
 * clicks. Because the state is static, a second show before the first page opens replaces the
 * first page's values.
 */
package com.valnelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.d.thumbsup.funchtion.ActionCallback;
import com.d.thumbsup.funchtion.ActivityComponent;
import com.d.thumbsup.funchtion.UiThread;

/** 全屏消息
 *  
 */
public class MsgPage extends ActivityComponent{
	
	private static int countDown =0;  //倒计时时间，秒
	private static Drawable pageBackground = null;
	private static ActionCallback callback ;
	
	/** 显示全屏消息
	 * @param bgDrawable 背景
	 * @param counter 倒计时时间，秒
	 * @param okCallback 点击回调
	 */
	public static void show(Context context,Drawable bgDrawable, int counter, final ActionCallback okCallback){
		callback = okCallback;
		pageBackground = bgDrawable;
		countDown = counter;
		UiThread.post(new UiThread.Task(){
			@Override
			public void run() {
				Intent intent = new Intent(context,MsgPage.class);
				context.startActivity(intent);	
			}});
	}

	Handler handler;
	private void updateCountDown(){
		// A counter of zero or less at creation comes straight here, so the page is clickable at
		// once. The "_gn" finish image is used when gameType equals "国内".
		if (countDown<=0) {
			findTextView("textView_countDown").setVisibility(View.INVISIBLE);
			String fileName ="thumbsup_msg_finish";
			if (ThumbsupSdk.gameType.equals("国内")) {
				fileName = fileName+"_gn";
			} 
			Drawable drawable = getDrawableByName(this, fileName);
			if (drawable!=null) {
				ThumbsupSdk.fitViewToDrawable(findView("relativeLayout_button"), drawable,720,1280);
				findView("relativeLayout_button").setBackground(drawable);
			}
			clickEnabled = true;
			handler = null;
		} else {
			findTextView("textView_countDown").setText(countDown+" S");
			if (handler==null) {
				handler = UiThread.getHandler();
			}
			// The isDestroyed check stops the chain once the page closes. For example, a counter
			// of 3 shows "3 S", "2 S" and "1 S" a second apart, then the finish image.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (isDestroyed()) return; //页面已关闭，停止倒计时
					countDown --;
					updateCountDown();
				}}, 1000);
		}
	}
	
	
	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		setContentLayout("thumbsup_msg_page");
		
		if (pageBackground!=null) {
			findView("thumbsup_msg_page_bg").setBackground(pageBackground);
		}
			if (pageBackground!=null) {
			// The background must be a BitmapDrawable because the cast is unchecked; its bitmap
			// size fits the view to the 720x1280 design.
			Bitmap bitmap = ((BitmapDrawable)pageBackground).getBitmap();
			ThumbsupSdk.fitViewAspect(findView("thumbsup_msg_page_bg"), bitmap.getWidth(), bitmap.getHeight(),720,1280);
		}
		
		Drawable drawable =  getDrawableByName(this, "thumbsup_msg_wait");
		if (drawable!=null) {
			ThumbsupSdk.fitViewToDrawable(findView("relativeLayout_button"), drawable,720,1280);
		}
		updateCountDown();
	}


	// 倒计时结束后才允许点击
	boolean clickEnabled = false;
	/** 判断点击区域，关闭页面
	 * @param viewName
	 */
	@Override
	public void onViewClick(String viewName) {
		if (clickEnabled){
			if (viewName.equals("thumbsup_msg_page_bg") || viewName.equals("relativeLayout_button")  ) {
				Toast.makeText(this, viewName+"点击", Toast.LENGTH_SHORT).show();
				if (callback!=null) callback.onAction();
				this.finish();
			}
		}
	}
	
}
