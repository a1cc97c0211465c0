/*
 * Holds preference key names and one eagerly created instance, and opens the app's private
 * SharedPreferences file, named after the package, through the application returned by
 * ApplicationEx.get().
 */
package com.bratelio.merchantandroidclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratelio.merchantandroidclient.core.ApplicationEx;

public class SharedPreferencesUtils {
  public static final String PREFS_NAME = "share";
  public static final String FIRST_RUN = "isFirstRun";
  private static final SharedPreferencesUtils sPre = new SharedPreferencesUtils();

  public static SharedPreferencesUtils getSharedPreferencesUtils() {
    return sPre;
  }

  private SharedPreferencesUtils() {
  }

  /**
   * Static, so callers need not go through the singleton; each call fetches the preferences from
   * the application context again.
   */
  public static SharedPreferences getSharedPreferences() {
    SharedPreferences settings =
        ApplicationEx.get().getSharedPreferences(ApplicationEx.get().getPackageName(),
            Context.MODE_PRIVATE);
    return settings;
  }

}
