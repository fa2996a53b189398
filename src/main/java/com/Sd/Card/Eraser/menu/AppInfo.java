/*
 * Reads the calling app's version name from its package info, returning an empty string when the
 * package manager or package info is null or the package lookup throws NameNotFoundException.
 */
package com.Sd.Card.Eraser.menu;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo
{
  public static String getVersionName(Activity activity) {
    String versionName = "";
    PackageManager packageManager;
    
    try {
      packageManager = activity.getPackageManager();
      if (packageManager != null) {
        // Flag 0 requests no extra package details, since only versionName is read.
        PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        if (packageInfo != null) {
          versionName = packageInfo.versionName;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {}
    
    return versionName;
  }
  
}
