/*
 * Keeps three image path strings in the app's shared preferences instead of in fields, so values
 * outlive any instance. Each static getter reads its key with null as the default, and each setter
 * writes its key and commits synchronously. deleteAll clears the entire preferences store returned
 * by SharedPreferencesUtils, not only these three keys.
 */
package com.bratelio.merchantandroidclient.entity;

import com.bratelio.merchantandroidclient.util.SharedPreferencesUtils;

public class LightPhotoInfo {
	
	public static String getId_card_path() {
		// Returns null until the matching setter has run, and again after deleteAll.
		return SharedPreferencesUtils.getSharedPreferences().getString("id_card_path", null);
	}
	public static void setId_card_path(String id_card_path) {
		SharedPreferencesUtils.getSharedPreferences().edit().putString("id_card_path", id_card_path).commit(); 
	}
	public static String getBank_card_path() {
		return SharedPreferencesUtils.getSharedPreferences().getString("bank_card_path", null);
	}
	public static void setBank_card_path(String bank_card_path) {
		SharedPreferencesUtils.getSharedPreferences().edit().putString("bank_card_path", bank_card_path).commit(); 
	}
	public static String getBill_card_path() {
		return SharedPreferencesUtils.getSharedPreferences().getString("bill_card_path", null);
	}
	public static void setBill_card_path(String bill_card_path) {
		SharedPreferencesUtils.getSharedPreferences().edit().putString("bill_card_path", bill_card_path).commit(); 
	}
	
	/**
	 * 清空所有值
	 */
	public static void deleteAll(){
		SharedPreferencesUtils.getSharedPreferences().edit().clear().commit();
		
	}
	
}
