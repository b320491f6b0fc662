/*
 * Builds strings describing the app and device: the app version as name-code read from
 * PackageManager, with ? for any part that cannot be read, a device name from Build fields, and
 * the OS release.
 */
package com.dordaren.sdk.impl.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class Util {
  public static String getAppVersion(Context context) {
    return getAppVersionName(context) + '-' + getAppVersionCode(context);
  }

  public static String getAppVersionCode(Context context) {
    String appVersionCode;
    String myName = context.getPackageName();
    try {
      appVersionCode = Integer.toString(context.getPackageManager().getPackageInfo(myName, 0).versionCode);
    } catch (Exception ex) {
      Log.w("Failed to get version code.", ex);
      appVersionCode = "?";
    }
    return appVersionCode;
  }

  public static String getAppVersionName(Context context) {
    String appVersionName;
    String myName = context.getPackageName();
    try {
      appVersionName = context.getPackageManager().getPackageInfo(myName, 0).versionName;
    } catch (Exception ex) {
      Log.w("Failed to get version number.", ex);
      appVersionName = "?";
    }

    return appVersionName;
  }

  /**
   * The case-sensitive prefix check avoids doubling the maker: maker abc with model abc X1 gives
   * Abc X1, and model X1 gives Abc X1 too.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer))
      return capitalize(model);

    return capitalize(manufacturer) + ' ' + model;
  }

  public static String getOsDetails() {
    return Build.VERSION.RELEASE;
  }

  public static String getHWDetails() {
    return getDeviceName();
  }

  /**
   * Null or empty gives an empty string; only the first character is uppercased and the rest stays
   * as is.
   */
  public static String capitalize(String str) {
    if(str == null || str.length()==0){
      return "";
    }
    char first = str.charAt(0);

    if(Character.isUpperCase(first)){
      return str;
    } else{
      return Character.toUpperCase(first) + str.substring(1);
    }
  }
}
