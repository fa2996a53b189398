/*
 * Reads user settings from the default shared preferences, and keeps arbitrary string values in a
 * separate private preferences file named "Sdelete". The wipe method, quick-deletion flag,
 * hidden-file flag and thumbnail flag each fall back to a fixed default when the preferences
 * object or key is absent.
 */
package com.Sd.Card.Eraser.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Sd.Card.Eraser.config.WipeMethod;

public class Prefs
{ 
  public static WipeMethod getDeletionMethod(Activity activity)
  {
    WipeMethod method = WipeMethod.CUSTOM_ZERO;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    if (prefs != null)
    {
      // The selection is stored as a string index. A missing key defaults to "2" (CUSTOM_ZERO),
      // while any unrecognised value maps to NIST_800_88 instead.
      String selValue = prefs.getString("pref_deletion_speed_selected", "2");

      if (selValue != null) {
        switch (selValue) {
	        case "0" :
	        	method = WipeMethod.US_DOD_5220_22_M;
	        	break;
          case "1" :
            method = WipeMethod.NIST_800_88;
            break;
          case "2" :
            method = WipeMethod.CUSTOM_ZERO;
            break;
          case "3" :
            method = WipeMethod.CUSTOM_ONE;
            break;
          case "4" :
            method = WipeMethod.CUSTOM_RANDOM;
            break;                    
          default :
            method = WipeMethod.NIST_800_88;
            break;
        }
      }
    }

    return method;
  }

  public static String getStoredString(Context context, String prefKey) {
    SharedPreferences prefs = context.getSharedPreferences("Sdelete", Context.MODE_PRIVATE);
    // Returns null when the key has never been stored in the "Sdelete" file.
    return prefs.getString(prefKey, null);
  }
  
  public static void putStoredString(Context context, String prefKey, String value) {
    SharedPreferences prefs = context.getSharedPreferences("Sdelete", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(prefKey, value);
    // commit writes synchronously on the calling thread, unlike apply.
    editor.commit();
  }
  
  public static boolean isQuickDeletion(Activity activity) {
    boolean isQuickDeleteEnabled = false;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    if (prefs != null) {
      String selValue = prefs.getString("pref_deletion_type_selected", "0");
      // Only the value "0" enables quick deletion, and "0" is also the default for an unset key,
      // so quick deletion is on until the user picks another type.
      if ("0".equals(selValue)) {
        isQuickDeleteEnabled = true;
      }
    }

    return isQuickDeleteEnabled;
  }

  public static boolean shouldDeleteHiddenFiles(Activity activity) {
    boolean shouldDeleteHiddenFiles = false;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    if (prefs != null) {
      shouldDeleteHiddenFiles = prefs.getBoolean("pref_hidden_file_selected", false);
    }

    return shouldDeleteHiddenFiles;
  }
  
  public static boolean shouldDeleteThumbnails(Activity activity) {
  	// Thumbnails are deleted by default, whereas hidden files are not.
  	boolean shouldDeleteThumbnails = true;

  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    if (prefs != null) {
    	shouldDeleteThumbnails = prefs.getBoolean("pref_delete_thumbnails", true);
    }

    return shouldDeleteThumbnails;
  }
}
