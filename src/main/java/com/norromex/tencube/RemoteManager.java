/*
 * Keeps one shared set of remotely set flags that control market-specific behaviour, ad display
 * and the shop's fixed item list. updateConfig stores the default SharedPreferences and starts a
 * background GET of a JSON config. On the UI thread the response becomes four booleans and an int,
 * which are committed back to those preferences. The query methods read the stored values but
 * return fixed defaults until updateConfig has set mPreferences, so it has to run before the flags
 * mean anything. The channel from manifest meta-data and the version code decide which remote
 * lists apply to this build.
 */
package com.norromex.tencube;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norromex.tencube.alipay.ShopBombItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteManager {
		
	/**
	 * Built once when the class loads, so UIApplication.getApp() must already return the running
	 * application at that moment.
	 */
	static final String SERVICE_URL_PREFIX = "http://show.example/service/redirect/query?p="+UIApplication.getApp().getPackageName()+"&pt=android&f=config";
	
	/**
	 * Null until updateConfig runs; each getter checks it and returns its default while it is
	 * null.
	 */
	SharedPreferences mPreferences = null;
	
	static final String KEY_SPECIAL_MARKET = "specialMarket";
	static final String KEY_MARKET_OK = "marketOK";
	static final String KEY_SPOT_MODE = "spotMode";
	static final String KEY_SHOW_SPOT = "showSpot";
	static final String KEY_SHOW_BANNER = "showBanner";
	static final int SPOT_ADMOB = 0;
	static final int SPOT_YOUMI = 1;
	
	/**
	 * Builds the per-version key of the list read in onPostExecute; version code 12 gives
	 * "verifying_12".
	 */
	public static String VERIFYING_CHANNELS(int version){
		return "verifying_" + version;
	}
		
	static RemoteManager instance = null;
	
	private RemoteManager(){
		
	}
	
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static RemoteManager sharedManager(){
		if (instance == null){
			instance = new RemoteManager();
		}
		return instance;
	}
	
	public boolean specialMarket(){
		if (mPreferences != null){
			return mPreferences.getBoolean(KEY_SPECIAL_MARKET, false);
		}
		return false;
	}
	
	/**
	 * 验证模式
	 */
	public boolean specialMarketVerifying(){
		// True only when the channel is in the special list and is also marked not OK; with
		// nothing stored, both defaults make this false.
		return specialMarket() && !marketOK();
	}
	
	public boolean marketOK(){
		if (mPreferences != null){
			// Defaults to true, so before any config is stored this check does not block ads or
			// the shop's free button.
			return mPreferences.getBoolean(KEY_MARKET_OK, true);
		}
		return true;
	}
	
	public int spotMode(){
		if (mPreferences != null){
			// The local default is SPOT_YOUMI, but a config without spotMode stores SPOT_ADMOB, so
			// the value can change after the first successful update.
			return mPreferences.getInt(KEY_SPOT_MODE, SPOT_YOUMI);
		}
		return SPOT_YOUMI;
	}
		
	private List<ShopBombItem> mShopItems = null;
	/**
	 * Builds the five bomb bundles once, then returns a new ArrayList on each call, so callers can
	 * change their list without altering the cached one. The ShopBombItem objects themselves are
	 * shared.
	 */
	public List<ShopBombItem> shopItems(){
		if (mShopItems == null){
			mShopItems = new ArrayList<ShopBombItem>();
			mShopItems.add(new ShopBombItem(3, 0.99));
			mShopItems.add(new ShopBombItem(10, 2.99));
			mShopItems.add(new ShopBombItem(20, 4.99));
			mShopItems.add(new ShopBombItem(50, 9.99));
			mShopItems.add(new ShopBombItem(100, 14.99));
		}
		List<ShopBombItem> list = new ArrayList<ShopBombItem>();
		list.addAll(mShopItems);
		return list;
	}
	
	public boolean showSpot(){
		// A bomb purchase, a market that is not OK, or no preferences yet each turn spots off
		// before the stored flag is read.
		if (Const.bombBought() || !marketOK() || mPreferences == null) return false;
		return mPreferences.getBoolean(KEY_SHOW_SPOT, false);
	}

	public boolean showBanner(){
		if (Const.bombBought() || !marketOK() || mPreferences == null) return false;
		return mPreferences.getBoolean(KEY_SHOW_BANNER, false);
	}
	
	public void updateConfig(Context context){
		// Uses the application context rather than the caller's; from here on the getters read
		// stored values instead of defaults.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		   AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					// Any failure in the fetch leaves this as the empty string rather than null.
					String result = "";
					HttpURLConnection conn = null;
					try {
						URL url = new URL(SERVICE_URL_PREFIX);
						conn = (HttpURLConnection) url.openConnection();
						// Only reads are limited to five seconds; no connect timeout is set here.
						conn.setReadTimeout(5000);
						conn.setRequestMethod("GET");
						InputStream inStream = conn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						StringBuffer sb = new StringBuffer();
						while(true){
							String inputLine = reader.readLine();
							if (inputLine != null){
								// Lines are joined again with newlines before the text reaches the
								// JSON parser.
								sb.append(inputLine).append("\n");
							}else{
								break;
							}
						}
						result = sb.toString();
					} catch (Exception e) {
					} finally {
						if (conn != null) conn.disconnect();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result){
					// Runs on the UI thread after the fetch; when toMap returns null nothing is
					// written and the previously stored values stay.
					if (result != null){
						Map<String, Object> map = JsonHelper.toMap(result);
						if (map != null){
							List<?> special = EncodeHelper.decodeList(map, KEY_SPECIAL_MARKET);
							// A missing list stores false.
							boolean bSpecialMarket = (special != null && special.contains(getChannel()));
							List<?> verifying = EncodeHelper.decodeList(map, VERIFYING_CHANNELS(getVersion()));
							// This is a block list: the channel is OK unless it is listed under
							// this version's key, so a missing list means OK. For example, channel
							// X at version 7 with verifying_7 = [X] stores marketOK false.
							boolean bMarketOK = (verifying == null || !verifying.contains(getChannel())); //审核中的渠道列表为黑名单
							int spotMode = EncodeHelper.decodeInt(map, KEY_SPOT_MODE, SPOT_ADMOB);
							String showSpotStr = EncodeHelper.decodeString(map, KEY_SHOW_SPOT);
							// Only the exact string "true" counts; any other value or a missing
							// key stores false.
							boolean bShowSpot = showSpotStr != null && showSpotStr.equals("true") ;
							String showBannerStr = EncodeHelper.decodeString(map, KEY_SHOW_BANNER);
							boolean bShowBanner = showBannerStr != null && showBannerStr.equals("true") ;
							// All five values go into one editor and are written with a
							// synchronous commit.
							mPreferences.edit().putBoolean(KEY_SPECIAL_MARKET, bSpecialMarket)
							.putBoolean(KEY_MARKET_OK, bMarketOK)
							.putBoolean(KEY_SHOW_SPOT, bShowSpot)
							.putBoolean(KEY_SHOW_BANNER, bShowBanner)
							.putInt(KEY_SPOT_MODE, spotMode)
							.commit();
						}
					}
				}
		   };
		   task.execute();
	}
		
	/**
	 * A failed lookup, including absent meta-data, gives NONE_CHANNEL; meta-data without the
	 * UMENG_CHANNEL key gives null.
	 */
	public String getChannel(){
		String channel;
		try {
			UIApplication app = UIApplication.getApp();
			ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		    channel = appInfo.metaData.getString("UMENG_CHANNEL");
		    Log.i("UMENG_CHANNEL", "UMENG_CHANNEL: " + channel);
		} catch (Exception e) {
			e.printStackTrace();
			channel = "NONE_CHANNEL";
		}
		return channel;
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the lookup fails, in which case the key
	 * verifying_0 is checked.
	 */
	public int getVersion(){
		int version = 0;
		try {
			UIApplication app = UIApplication.getApp();
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		    version = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
}
