/*
 * Describes the unlockable tile themes, each with a display name, a key name and a price in bombs,
 * and keeps them in a static list. Ownership is a boolean in the app preferences stored under the
 * theme's key name. buyIt deducts the price from the bomb count and sets that flag; freeGetIt sets
 * it at no cost.
 */
package com.norromex.tencube;

import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeType 
{
	/**
	 * getThemeTypes assigns this field itself and returns that same list, so the field ends with
	 * two entries.
	 */
	static public ArrayList<ThemeType> themeTypes = getThemeTypes();
	public String chName;
	public String engName;
	public int price;
	
	public ThemeType(String chStr, String engStr, int price) 
	{
		this.chName = chStr;
		this.engName = engStr;
		this.price = price;
	}
	
	public static ArrayList<ThemeType> getThemeTypes()
	{
		themeTypes = new ArrayList<ThemeType>();		
		
		themeTypes.add(new ThemeType("数字", "shuzi", 0));
		themeTypes.add(new ThemeType("麻将", "majiang", 5));
		
		return themeTypes;
	}
	
	public static ThemeType getThemeTypeByName(String engStr)
	{
		ThemeType themeType;
		for(int i = 0; i < themeTypes.size(); i++)
		{
			themeType = themeTypes.get(i);
			if(themeType.engName.equals(engStr))
				return themeType;
		}
		//fall back to the default theme
		return new ThemeType("数字", "shuzi", 0);
	}
	
	public boolean isFreeOrBought() {
		// A theme with price 0 or less counts as owned even without a stored flag.
		return UIApplication.getPreferences().getBoolean(engName, false) || price <= 0;
	}
	
	public boolean buyIt() {
		boolean bRet = true;
		// An equal count is enough: 5 bombs buy the 5-bomb theme and leave 0. The analytics event
		// goes out before the bombs are deducted and the flag is committed.
		if (UIApplication.getBombNum() >= price){
			Map<String,String> map = new HashMap<String,String>();
			map.put("A_ThemeName", 		this.chName);
			map.put("B_BestScore", 		Const.scoreReport(Const.highestScore()));
			map.put("C_GameCount", 		Const.userGameCount());
			map.put("D_GameTime", 		Const.userTime());
			MobclickAgent.onEvent(UIApplication.getApp(), "unlock_theme2", map);			
			UIApplication.incBombNum(-price);
			SharedPreferences uip = UIApplication.getPreferences(); 
			uip.edit().putBoolean(engName, true).commit();
		}
		else{
			bRet = false;
		}
		return bRet;
	}
	public void freeGetIt() {
		SharedPreferences uip = UIApplication.getPreferences(); 
		uip.edit().putBoolean(engName, true).commit();
	}
}
