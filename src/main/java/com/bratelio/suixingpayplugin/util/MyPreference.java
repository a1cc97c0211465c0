/*
 * Reads and writes string and int values in the app's private SharedPreferences file named by
 * PREFS_NAME, reached through ApplicationEx.get(). Each call opens the preferences again, and each
 * write commits synchronously before returning. A null key or value is ignored on write; for a
 * missing or null key, get returns null and getInt returns 0.
 */
package com.bratelio.suixingpayplugin.util;

import android.content.SharedPreferences;

import com.bratelio.merchantandroidclient.core.ApplicationEx;

import java.util.Map;

public class MyPreference {
	private static final String PREFS_NAME = "suixingpayplugin";
	
	/**
	 * Stores the map's value under the same key, so a missing entry writes nothing.
	 */
	public static void set(String key,Map<String, String> response){
		if(response != null){
			set(key,response.get(key));
		}
	}
	
	public static void set(String key,String str){
		if(str != null && key != null){
			SharedPreferences settings = ApplicationEx.get().getSharedPreferences(PREFS_NAME, 0);  
			SharedPreferences.Editor editor = settings.edit();  
			editor.putString(key, str);  
			editor.commit();
		}
	}
	
	public static String get(String key){
		if(key != null){
			SharedPreferences settings = ApplicationEx.get().getSharedPreferences(PREFS_NAME, 0);
			String rs = settings.getString(key, null);
			
			return rs;
		}
		
		return null; 
	}
	
	public static void setInt(String key,int str){
		if(key != null){
			SharedPreferences settings = ApplicationEx.get().getSharedPreferences(PREFS_NAME, 0);  
			SharedPreferences.Editor editor = settings.edit();  
			editor.putInt(key, str);  
			editor.commit();
		}
	}
	
	public static int getInt(String key){
		if(key != null){
			SharedPreferences settings = ApplicationEx.get().getSharedPreferences(PREFS_NAME, 0);
			int rs = settings.getInt(key, 0);
			
			return rs;
		}
		
		return 0; 
	}
}
