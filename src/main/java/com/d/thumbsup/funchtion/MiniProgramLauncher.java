/*
 * Builds a request to open the release version of a mini program and sends it through an API
 * object created for the WxAppId setting. The outcome of sendReq is only logged under TAG; it is
 * never returned or thrown.
 */
package com.d.thumbsup.funchtion;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信OpenSDK打开微信小程序，微信AppId为本地配置WxAppId
 */
public class MiniProgramLauncher {
	static final String TAG = "MiniProgramLauncher";

	/** 打开小程序正式版
	 * @param userName 小程序原始id
	 * @param path 小程序页面路径
	 * @param extData 传给小程序的数据
	 */
	public static void launch(Context context, String userName, String path, String extData) {
		// A missing WxAppId setting gives an empty app id.
		IWXAPI api = WXAPIFactory.createWXAPI(context, ConfigUtils.getString(context, "WxAppId", ""));
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		req.extData = extData;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		boolean sent = api.sendReq(req);
		// 未安装微信或请求被拒绝时sendReq返回false
		Log.d(TAG, "launch " + userName + " " + path + (sent ? " sent" : " not sent"));
	}
}
