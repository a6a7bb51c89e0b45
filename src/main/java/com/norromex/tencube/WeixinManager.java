/*
 * Singleton that shares the game to WeChat through the IWXAPI handle set by
 * UIApplication.onCreate. Both send methods build a message with the same score sentence and an
 * icon thumbnail. One sends an app-data object to a chat session. The other sends a web page link
 * to either a chat or the timeline.
 */
package com.norromex.tencube;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinManager {
	public IWXAPI mWeixin;
	
	private static WeixinManager instance = null;
	public static WeixinManager sharedManager() {
		// Double-checked locking creates one instance when several threads call this first.
		if (instance == null) {
			synchronized (WeixinManager.class) {
				if (instance == null) {
					instance = new WeixinManager();
				}
			}
		}
		return instance;
	}
	
	private WeixinManager() {
	}
	
	public boolean isWeixinInstalled() {
		// Reports false until UIApplication.onCreate has created the handle.
		return (mWeixin==null) ? false : mWeixin.isWXAppInstalled();
	}
	
	public void sendAppMessageToWeixin(int score) {
		String shareWords = String.format("我在「方块十」中得了%d分，你也来挑战一下吧",score);
		// A score of 0 replaces the score sentence with a plain invitation.
		if (score==0) {
			shareWords = "我发现了一个好玩的游戏「方块十」，快来和我一起玩吧";
		}
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "方块十";
		WXMediaMessage msg = new WXMediaMessage();
		
		Bitmap resImage = BitmapFactory.decodeResource(UIApplication.getApp().getResources(), R.drawable.icon);
		// The icon is drawn onto a same-size bitmap filled with white, so transparent pixels show
		// white in the thumbnail.
		Bitmap bitmap = Bitmap.createBitmap(resImage.getWidth(), resImage.getHeight(), resImage.getConfig()); 
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(resImage, 0, 0, null);
		
		msg.setThumbImage(bitmap);
		
		msg.title = "方块十";
		msg.description = shareWords;
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "appdata";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		mWeixin.sendReq(req);
	}
	
	public void sendWebReqToSquare(int score, boolean isSquare) {
		String shareWords = String.format("我在「方块十」中得了%d分，你也来挑战一下吧",score);
		if (score==0) {
			shareWords = "我发现了一个好玩的游戏「方块十」，快来和我一起玩吧";
		}
		WXMediaMessage msg = new WXMediaMessage();
		
		Bitmap resImage = BitmapFactory.decodeResource(UIApplication.getApp().getResources(), R.drawable.icon);
		Bitmap bitmap = Bitmap.createBitmap(resImage.getWidth(), resImage.getHeight(), resImage.getConfig()); 
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(resImage, 0, 0, null);
		msg.setThumbImage(bitmap);
		// Timeline posts use the share sentence as their title, and chat messages use the game
		// name.
		msg.title = isSquare ? shareWords : "方块十";
		msg.description = shareWords;

		WXWebpageObject ext = new WXWebpageObject();
		ext.webpageUrl = "http://shop.example/Diamond10/";
		msg.mediaObject = ext;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = isSquare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A millisecond timestamp serves as the transaction id, unlike the fixed id used by
		// sendAppMessageToWeixin.
		req.transaction = String.valueOf(System.currentTimeMillis());

		mWeixin.sendReq(req);
	}
}
