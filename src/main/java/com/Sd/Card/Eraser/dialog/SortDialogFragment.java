/*
 * Offers a single-choice list of sort keys (name, modified date, size) with Descending and
 * Ascending buttons. Either button stores the checked key index under "sortby" and the order under
 * "sortorder" (1 for descending, 0 for ascending), then asks MainActivity to refresh its files.
 * The stored "sortby" value preselects the list the next time it opens.
 */
package com.Sd.Card.Eraser.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.menu.Prefs;

public class SortDialogFragment extends DialogFragment {
    /**
     * Must be a MainActivity: onCreateDialog casts the host activity to it when this is still
     * null.
     */
    MainActivity mainActivity;

    /**
     * The system uses this constructor when it recreates the fragment. mainActivity is then taken
     * from getActivity in onCreateDialog.
     */
    public SortDialogFragment(){
        super();
    }

    public SortDialogFragment(Context context) {
        super();
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * sortMode is the checked position, so it follows the items array order: 0 name, 1 modified
     * date, 2 size.
     */
    private void saveSortAndRefresh(DialogInterface dialog,int sortOrder){
        ListView listView=((AlertDialog) dialog).getListView();
        int sortMode = listView.getCheckedItemPosition();
        Prefs.putStoredString(mainActivity, "sortby", String.valueOf(sortMode));
        Prefs.putStoredString(mainActivity, "sortorder", String.valueOf(sortOrder));
        mainActivity.refreshFiles();
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.sortBy);
        String[] items = {"File name", "File modified date", "File Size"};
        String sortBy = Prefs.getStoredString(mainActivity, "sortby");
        // A missing (null) or non-numeric stored value makes parseInt throw NumberFormatException,
        // leaving the first item, file name, checked.
        int buttonChecker = 0;
        try {
            buttonChecker = Integer.parseInt(sortBy);
        } catch (NumberFormatException e) {
        }
        // Clicks need no handling: the list keeps the checked position, which is read when a
        // button is pressed.
        alertDialogBuilder.setSingleChoiceItems(items, buttonChecker, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            }
        });
        alertDialogBuilder.setPositiveButton(R.string.descending_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSortAndRefresh(dialog,1);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.ascending_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                saveSortAndRefresh(dialog,0);
            }
        });
        return alertDialogBuilder.create();
    }
}
