/*
 * Keeps one process-wide static map of named objects next to a lazily built singleton that holds
 * no state of its own; setMap swaps in a different map.
 */
package com.bratelio.shoushua.utils;

import android.content.Context;

import java.util.HashMap;

public class DataStore {

	private static DataStore dataStore;
	public static HashMap<String, Object> contextMap = new HashMap<String, Object>();

	public static synchronized DataStore getInstance() {
		if (dataStore == null) {
			dataStore = new DataStore();
		}
		return dataStore;
	}

	private DataStore() {

	}

	public static HashMap<String, Object> getMap() {
		return contextMap;
	}

	public static void setMap(HashMap<String, Object> session) {
		DataStore.contextMap = session;
	}

	public static void removeAllData(Context context) {
		if (contextMap != null) {
			contextMap.clear();
			contextMap = null;
		}
		// Ends the whole process with status 0, so code after a call to removeAllData never runs.
		System.gc();
		System.exit(0);
	}

}
