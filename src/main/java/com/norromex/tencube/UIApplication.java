/*
 * Application subclass that stores itself in a static field during onCreate, so that static
 * helpers here and in other classes can reach a Context and the default shared preferences. On
 * start it creates the game folder on external storage, then initializes push and WeChat and
 * records install data. The bomb count lives in the preferences under Const.BOMB_NUM, and
 * incBombNum changes it with a read followed by a write.
 */
package com.norromex.tencube;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norromex.GTMListener;
import com.norromex.SMListener;
import com.norromex.Ubhrkk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UIApplication extends Application {
	/**
	 * Set in onCreate and null before that; getBombNum and incBombNum treat null as no data.
	 */
	private static UIApplication app = null;
	/**
	 * Fixed folder on external storage, computed once when the class loads.
	 */
	public static String mAppPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + "10Legend" + "/";
	private Handler mMainThreadHandler = null;

	public static UIApplication getApp() {
		return UIApplication.app;
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(getApp().getApplicationContext());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		UIApplication.app = this;
		// Created on the main thread in onCreate, so runnables posted through it run on the main
		// looper.
		mMainThreadHandler = new Handler();
		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Initiate data
		File rootPath = new File(UIApplication.mAppPath);
		if (isSDPresent) {
			// A plain file at the folder path is deleted so that mkdirs can create the directory;
			// nothing is created when external storage is not mounted.
			if (rootPath.exists() && rootPath.isDirectory() == false) {
				rootPath.delete();
			}
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
		}
		
		//jpush推送集成
		JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     			// 初始化 JPush
        
        //集成微信,注册
		WeixinManager.sharedManager().mWeixin = WXAPIFactory.createWXAPI(this, Const.Weixin_AppId);
		WeixinManager.sharedManager().mWeixin.registerApp(Const.Weixin_AppId);
		
		//用户安装时间
		Const.setInstallTime();
		Const.checkOldUser();

	}

	/**
	 * @param r
	 *            The Runnable that will be executed.
	 */
	public void postInMainThread(Runnable r) {
		if (mMainThreadHandler != null) {
			mMainThreadHandler.post(r);
		} else {
			Log.e("appDelegate", "postInMainThread, when mHandler is null!");
		}
	}

	/**
	 * @param r
	 *            The Runnable that will be executed.
	 * @param delayMillis
	 *            The number of milliseconds to wait before executing
	 */
	public void postInMainThread(Runnable r, int delayMillis) {
		if (mMainThreadHandler != null) {
			mMainThreadHandler.postDelayed(r, delayMillis);
		} else {
			Log.e("appDelegate", "postInMainThread, when mHandler is null!");
		}
	}
	
	public static void checkNewPoint()
	{
		// 查积分，如果有，充值
		Ubhrkk.getTotalMoney(getApp(), new GTMListener() {//GetTotalMoneyListener
			@Override
			public void gTMS(String currency, long num) {
				// The balance is narrowed to int before it is used.
				final int money = (int) num;
				// A positive balance is spent in full, and only when the spend succeeds is the
				// same amount added to the bomb count; both failure callbacks ignore the error.
				if (money>0) {//充值奖励
					Const.setBombBought();
					Map<String, String> map = new HashMap<String, String>();
					map.put("B_BestScore", Const.scoreReport(Const.highestScore()));
					map.put("C_GameCount", Const.userGameCount());
					map.put("D_GameTime", Const.userTime());
					MobclickAgent.onEvent(UIApplication.getApp(),"get_money2", map);
					Ubhrkk.spendMoney(UIApplication.getApp(), money, new SMListener() {
						@Override
						public void sMS(long num) {
							incBombNum(money);
						}
						@Override
						public void sMF(String error) {
						}
					});//SpendMoneyListener
				}
			}
			@Override
			public void gTMF(String error) {
			}
		});
	}
	
	public static int getBombNum()
	{
		int bombNum = 0;
		if (app != null) {
			SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(app
					.getApplicationContext());
			bombNum = info.getInt(Const.BOMB_NUM, 0);
		}
		return bombNum;
	}
	
	/**
	 * Adds inc to the stored count with a separate read and write; nothing changes when app is
	 * null.
	 */
	public static void incBombNum(int inc)
	{
		if (app != null) {
			SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(app
					.getApplicationContext());
			int bombNum = info.getInt(Const.BOMB_NUM, 0);
			info.edit().putInt(Const.BOMB_NUM, bombNum+inc).commit();
		}
	}
}
