/*
 * Shared menu and navigation helpers for the app's activities. handleMenuItem maps option-item ids
 * to actions: going back, starting a screen, opening a store page, showing the upgrade dialog or
 * showing the sort dialog. setLastActivity and getLastActivity store and restore an activity class
 * name through the private "Sdelete" preferences. setMenuItemVisible shows or hides an item by id.
 */
package com.Sd.Card.Eraser.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.dialog.OrangeAlertDialog;
import com.Sd.Card.Eraser.dialog.SortDialogFragment;
import com.Sd.Card.Eraser.activity.AboutActivity;
import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.activity.SettingsActivity;

public class MenuHelper {

	/**
	 * commit writes synchronously, so a getLastActivity call right after sees the new value.
	 */
	public static void setLastActivity(Context context, String activityName) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Sdelete",
				Context.MODE_PRIVATE).edit();
		editor.putString("lastActivity", activityName);
		editor.commit();
	}

	/**
	 * The stored value goes through Class.forName, so it must be a fully qualified class name. A
	 * missing entry or an unknown class gives null.
	 */
	public static Class getLastActivity(Context context) {
		Class parentActivityClass = null;
		try {
			String parentActivityCS = context.getSharedPreferences("Sdelete",
					Context.MODE_PRIVATE).getString("lastActivity", null);
			if (parentActivityCS != null)
				parentActivityClass = Class.forName(parentActivityCS);
			else
				parentActivityClass = null;
		} catch (ClassNotFoundException e) {
		}
		return parentActivityClass;
	}

	/**
	 * Tries the market: scheme first, with flags that keep the store out of history and in its own
	 * task. When no activity handles that scheme, the web store URL for the same package is opened
	 * instead.
	 */
	public static void openMarketPage(Context context, String packageName) {
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Returns true when the item was handled. Delete-files behaves like Back and rate-app opens
	 * this app's own store page. Three ids only set an intent, which is started after the chain.
	 * The upgrade branch shows its dialog but leaves intent null, so it ends at return false.
	 */
	public static boolean handleMenuItem(MenuItem item, final Activity activity) {
		int id = item.getItemId();
		Intent intent = null;
		if (id == R.id.action_deleteFiles) {
			activity.onBackPressed();
			return true;
		} else if (id == R.id.action_deleteFreeSpace) {
			intent = new Intent(activity.getApplicationContext(),
					DeleteFreeSpaceActivity.class);
		} else if (id == R.id.action_settings) {
			intent = new Intent(activity.getApplicationContext(),
					SettingsActivity.class);
		} else if (id == R.id.action_about) {
			intent = new Intent(activity.getApplicationContext(),
					AboutActivity.class);
		} else if (id == R.id.action_rateApp) {
			openMarketPage(activity, activity.getPackageName());
			return true;
		} else if (id == R.id.action_upgradeToPro) {
			OrangeAlertDialog alertDialog = new OrangeAlertDialog(activity);
			alertDialog.setTitle("Upgrade to SDelete Pro");
			alertDialog
					.setMessage("Feel an ad-free experience with lot of features in SDelete Pro app.\nConfirm to upgrade to SDelete Pro version.");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openMarketPage(activity, "com.Sd.Card.Eraser.pro");
						}
					});
			alertDialog.show();
		}

		// This check sits outside the chain and runs after it. Sorting is handled only from
		// MainActivity, so the same id in any other activity returns false.
		if (activity instanceof MainActivity
				&& item.getItemId() == R.id.action_sortFiles) {
			SortDialogFragment sortDialog = new SortDialogFragment(activity);
			sortDialog.show(activity.getFragmentManager(), null);
			return true;
		} else if (intent != null) {
			activity.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Ids that are not in the menu are ignored.
	 */
	public static void setMenuItemVisible(Menu menu, int id, boolean value) {
		MenuItem menuItem = menu.findItem(id);
		if (menuItem != null) {
			menuItem.setVisible(value);
		}
	}
}
