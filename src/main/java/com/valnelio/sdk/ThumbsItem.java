/*
 * Holds one task list entry parsed from a server JSON object: text fields and image URLs with
 * empty-string defaults, drawables loaded from those URLs, and an optional message picture with
 * its countdown. parseArray turns a JSON array into an array of these entries, with one slot per
 * element.
 */
package com.valnelio.sdk;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.d.thumbsup.funchtion.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;

/** 任务列表项数据
 * 
 */
class ThumbsItem {
	public String gameLogo;// Android应用图标
	public String lightImg; // 点亮图片
	public String darkImg; // 灰色图片
	public String title;// 标题
	public String timesText; // 次数文字
	public String url;// Android应用链接地址
	
	public String appUrl;  //服务器返回，启应用地址
	public String aId;  //服务器返回，激活号
	public String packageName;  //服务器返回，应用包名
	
	public boolean hasMsg=false;//有消息
	public String msgPicture ;//消息图片
	int counter=0;

	public boolean taskDone=false;
	
	Drawable logo;
	Drawable lightDrawable;
	Drawable darkDrawable;
	Drawable msgDrawable;
	
	ThumbsItem(){}
	
	/**解析服务器数据
	 * @param jObject job对象
	 */
	public ThumbsItem(JSONObject jObject) {
		try {
			gameLogo = jObject.optString("game_logo","");  //logo
			lightImg = jObject.optString("light_img","");  //图1
			darkImg = jObject.optString("dark_img","");  //图2
			title = jObject.optString("title","");  //标题
			timesText = "剩余次数"+jObject.optString("times","");  //规则文字
			url = jObject.optString("url","");  //平台网址
			appUrl = jObject.optString("app_url","");
			
			packageName = jObject.optString("package_name","");
			aId = jObject.optString("a_id","");
			msgPicture = jObject.optString("msg_picture","");
			logo = ServerApi.loadDrawable(gameLogo);
			lightDrawable = ServerApi.loadDrawable(lightImg);
			darkDrawable = ServerApi.loadDrawable(darkImg);
			
			// msg_switch counts as on only for "true" or "1" after trimming, and counter is parsed
			// only then. A non-numeric counter throws into the catch below, which leaves counter
			// at 0 and msgDrawable null.
			String switchValue = jObject.optString("msg_switch","0").trim();
			hasMsg = switchValue.equals("true")||switchValue.equals("1");
			if (hasMsg){
				counter = Integer.parseInt(jObject.optString("counter","0"));
				msgDrawable = ServerApi.loadDrawable(msgPicture);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ThumbsItem[] parseArray(JSONArray jArray) {
		ThumbsItem[] result = new ThumbsItem[jArray.length()];
		// An element that is not a JSON object leaves its slot null, so the result always has
		// jArray.length() slots but may hold nulls.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject jObject = jArray.getJSONObject(i);
				result[i] = new ThumbsItem(jObject);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("thumbsupPage.java", "数据thumbsIteamData解析异常!");
			}
		}
		return result;
	}

}
