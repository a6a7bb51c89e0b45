/*
 * Keeps a stored queue of payment trades that still need confirming, and settles them with a
 * remote service. Each entry holds a trade number, a bomb count to credit and a retry count. The
 * list lives in default shared preferences as three parallel comma-joined strings, and every add,
 * remove or check reloads the whole list, changes it and writes it back. checkTradeInfos posts
 * every pending trade number to a query endpoint and credits the entries the reply marks "1"
 * through sendTradeInfoToServer. It drops the other entries after three failed checks. Network
 * work runs on new threads, and failures are only printed.
 */
package com.norromex.tencube;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TradeInfo {
	public int bombCount;
	public String tradeNum;
	public int retryCount = 0;
	/**
	 * checkTimes becomes retryCount, the number of query attempts already counted for this trade.
	 */
	public TradeInfo(String trade_no, int bombCount, int checkTimes) {
		this.tradeNum = trade_no;
		this.bombCount = bombCount;
		this.retryCount = checkTimes;
	}
	
	/**
	 * Read-modify-write of the whole stored list with no duplicate check, so adding the same trade
	 * number twice stores it twice.
	 */
	public static void addTradeInfo(TradeInfo tradeInfo) {
		Log.i("fang","fang: add. tradeInfo: "+tradeInfo.tradeNum);
		ArrayList<TradeInfo> tradeInfos = loadTradeInfos();
		tradeInfos.add(tradeInfo);
		saveTradeInfos(tradeInfos);
	}
	
	/**
	 * Removes only the first entry whose trade number matches and writes the list back only in
	 * that case; with no match it returns false and storage is untouched.
	 */
	public static boolean removeTradeInfo(String tradeNo) {
		Log.i("fang","fang: remove. tradeInfo: "+tradeNo);
		ArrayList<TradeInfo> tradeInfos = loadTradeInfos();
		boolean result = false;
		for (int i = 0; i < tradeInfos.size(); i++) {
			TradeInfo tradeInfo = tradeInfos.get(i);
			if (tradeInfo.tradeNum.equals(tradeNo)) {
				tradeInfos.remove(tradeInfo);
				saveTradeInfos(tradeInfos);
				result = true;
				// Stopping right after the removal means the index shifted by remove is never
				// revisited.
				break;
			}
		}
		return result;
	}
	
	/**
	 * 将交易信息缓存到本地
	 * @param tradeInfos
	 */
	public static void saveTradeInfos(ArrayList<TradeInfo> tradeInfos) {
		SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp()
				.getApplicationContext());
		
		// Field i of each string belongs to entry i: trades a and b with bomb counts 10 and 20 and
		// retries 0 and 1 are stored as "a,b", "10,20" and "0,1". An empty list writes three empty
		// strings.
		String tradeStr = "";
		String bombCountStr = "";
		String retryCountStr = "";
		if (tradeInfos.size()>=1) {
			TradeInfo tradeInfo = tradeInfos.get(0);
			tradeStr = tradeInfo.tradeNum;
			bombCountStr = bombCountStr + tradeInfo.bombCount;
			retryCountStr = retryCountStr + tradeInfo.retryCount;
		}
		for (int i = 1; i < tradeInfos.size(); i++) {
			TradeInfo tradeInfo = tradeInfos.get(i);
			tradeStr = tradeStr + "," + tradeInfo.tradeNum;
			bombCountStr = bombCountStr + "," + tradeInfo.bombCount;
			retryCountStr = retryCountStr + "," + tradeInfo.retryCount;
		}
		Log.i("fang","fang: save. tradeInfo: "+tradeStr);
		// commit() writes synchronously, so a following loadTradeInfos sees the new values.
		info.edit().putString(Const.RETRY_TRADES,tradeStr).putString(Const.RETRY_BOMB_COUNT, bombCountStr)
			.putString(Const.RETRY_CHECK_COUNT, retryCountStr).commit();
	}
	
	public static ArrayList<TradeInfo> loadTradeInfos() {
		SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp()
				.getApplicationContext());
		String tradeStr = info.getString(Const.RETRY_TRADES, "");
		String bombCountStr = info.getString(Const.RETRY_BOMB_COUNT, "");
		String retryCountStr = info.getString(Const.RETRY_CHECK_COUNT, "");
		Log.i("fang","fang: load. tradeInfo: "+tradeStr);
		ArrayList<TradeInfo> tradeInfos = new ArrayList<TradeInfo>();
		// With nothing stored, each split yields one empty field and parseInt throws, so the catch
		// returns the empty list; a parse failure partway returns the entries built before it.
		try {
			String[] trades = tradeStr.split(",");
			String[] bombCounts = bombCountStr.split(",");
			String[] retryCounts = retryCountStr.split(",");
			// If the three strings split to different lengths, the stored data is ignored and an
			// empty list is returned.
			if (trades.length == bombCounts.length && trades.length == retryCounts.length) {
				for (int i = 0; i < trades.length; i++) {
					TradeInfo tradeInfo = new TradeInfo(trades[i], Integer.parseInt(bombCounts[i]), Integer.parseInt(retryCounts[i]));
					tradeInfos.add(tradeInfo);
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return tradeInfos;
	}
	
	/**
	 * 发送到远程服务器确认
	 * @param tradeInfo
	 */
	public static void sendTradeInfoToServer(final TradeInfo tradeInfo, final boolean isRetry) {
		// 确认购买成功，向服务器请求验证
		if (tradeInfo.bombCount == 1) {
			Const.setFreeExpNoti();
		}
		else {
			Const.setBombBought();
		}
		// Both branches credit the bombs before the server is told. Only a first-time call also
		// deletes the stored trade, because checkTradeInfos removes retried entries from its own
		// list and saves that list itself.
		if (isRetry) {
			UIApplication.incBombNum(tradeInfo.bombCount);
		}
		else {
			UIApplication.incBombNum(tradeInfo.bombCount);
			TradeInfo.removeTradeInfo(tradeInfo.tradeNum);
		}
		try {
			// 创建httpPost对象
			new Thread() {
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://shop.example/service/alipay/notify_from_client");

					try {
						// 添加参数
						List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
						String str = "YOUR_SIGN_SECRET"+tradeInfo.tradeNum;
						// The signature cuts the constant prefix plus trade number at half its
						// length and hashes twice, MD5(MD5(first half) + second half); a
						// 9-character string splits 4 + 5, so the odd character goes to the second
						// half.
						String str_former = str.substring(0, str.length()/2);
						String str_latter = str.substring(str.length()/2, str.length());
						String sign = Const.MD5(Const.MD5(str_former)+str_latter);
						parameters.add(new BasicNameValuePair("out_trade_no",tradeInfo.tradeNum));
						parameters.add(new BasicNameValuePair("sign",sign));
						Log.i("fang","fang: "+tradeInfo.tradeNum);
						httppost.setEntity(new UrlEncodedFormEntity(parameters));
						httpclient.execute(httppost);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
			}.start();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	
	/**
	 * 从缓存读取支付宝交易信息，检查状态，通过则支付，否则下次继续查询
	 */
	public static void checkTradeInfos() {
		// Joins all pending trade numbers in stored order, so field i of the reply is matched to
		// stored entry i.
		ArrayList<TradeInfo> tradeInfos = TradeInfo.loadTradeInfos();
		if (tradeInfos.size()==0) return;
		
		TradeInfo tradeInfo = tradeInfos.get(0);
		String tradeStr = tradeInfo.tradeNum;
		for (int i = 1; i < tradeInfos.size(); i++) {
			tradeInfo = tradeInfos.get(i);
			tradeStr = tradeStr + "," + tradeInfo.tradeNum;
		}
		final String out_trade_nos = tradeStr;
		try {
			// 创建httpPost对象
			new Thread() {
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://shop.example/service/alipay/query");

					HttpResponse httpResponse = null;
					try {
						// 添加参数
						List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
						// Same split-and-double-MD5 signature as sendTradeInfoToServer, applied to
						// the joined list.
						String str = "YOUR_SIGN_SECRET"+out_trade_nos;
						String str_former = str.substring(0, str.length()/2);
						String str_latter = str.substring(str.length()/2, str.length());
						String sign = Const.MD5(Const.MD5(str_former)+str_latter);
						parameters.add(new BasicNameValuePair("out_trade_nos",out_trade_nos));
						parameters.add(new BasicNameValuePair("sign",sign));
						httppost.setEntity(new UrlEncodedFormEntity(parameters));
						httpResponse = httpclient.execute(httppost);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					try {
						String responseStr = EntityUtils.toString(httpResponse.getEntity());
						
						// The list is reloaded on this thread, and the reply's field positions are
						// used as indices into it.
						ArrayList<TradeInfo> tradeInfos = loadTradeInfos();
						boolean flag = false;
						String[] result = responseStr.split(",");
						// Walking from the last index to the first lets remove(i) drop an entry
						// without shifting the ones still to visit.
						for (int i = result.length-1; i >= 0; i--) {
							if (result[i].equals("1")) {
								TradeInfo tradeInfo = tradeInfos.get(i);
								sendTradeInfoToServer(tradeInfo, true);
								tradeInfos.remove(i);
								flag = true;//要修改bomb数量
							}
							else {
								TradeInfo tradeInfo = tradeInfos.get(i);
								// An unconfirmed trade gains one retry, and once the count reaches
								// 3 it is dropped; for example, an entry stored with 2 reaches 3
								// here and is removed.
								tradeInfo.retryCount++;
								if (tradeInfo.retryCount >= 3) {
									tradeInfos.remove(i);
								}
							}
						}
						saveTradeInfos(tradeInfos);
						// Listeners get a "response" notification carrying updateBomb only when at
						// least one trade was credited.
						if (flag) {
							HashMap<String, String> info = new HashMap<String, String>();
							info.put("updateBomb", "updateBomb");
							NotificationCenter.defaultCenter().postNotification("response", info);
						}
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
			}.start();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		
	}
}
