/*
 * Holds one game entry built from a server JSON object: it reads three image URLs and a title with
 * empty-string defaults, then loads each URL into a drawable through ServerApi.
 */
package com.valnelio.sdk;

import android.graphics.drawable.Drawable;

import com.d.thumbsup.funchtion.ServerApi;

import org.json.JSONObject;

/** 游戏信息数据
 * 
 */
class GameInfo {
	public String picture1Url;// 图片1地址
	public String picture2Url; // 图片2地址
	public String picture3Url; // 图片3地址
	public String title;// 标题
	
	Drawable drawable1;
	Drawable drawable2;
	Drawable drawable3;
	
	GameInfo(){}
	
	/**解析服务器数据
	 * @param jObject job对象
	 */
	public GameInfo(JSONObject jObject) {
		try { if(jObject!=null){
			picture1Url = jObject.optString("picture1","");  //图1
			picture2Url = jObject.optString("picture2","");  //图2
			picture3Url = jObject.optString("picture3","");  //图3
			title = jObject.optString("title","");  //标题
			// Drawables load only after every string is read, so an exception here leaves the
			// strings set and the later drawables null; a null object leaves every field null.
			drawable1 = ServerApi.loadDrawable(picture1Url);
			drawable2 = ServerApi.loadDrawable(picture2Url);
			drawable3 = ServerApi.loadDrawable(picture3Url);
		}} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
