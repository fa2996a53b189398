/*
 * Shows the permission help layout without a title. Its OK button closes it and reopens the
 * permission prompt of the screen that created it when that screen is MainActivity or
 * DeleteFreeSpaceActivity; for any other context OK only closes it.
 */
package com.Sd.Card.Eraser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.activity.MainActivity;

public class PermissionHelpDialog extends AlertDialog{

    public PermissionHelpDialog(final Context context) {
        super(context);
        setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if(context instanceof MainActivity){
                    ((MainActivity)context).showPermissionDialog();
                }else if(context instanceof DeleteFreeSpaceActivity){
                    ((DeleteFreeSpaceActivity)context).showPermissionDialog();
                }
            }
        });
        setView(getLayoutInflater().inflate(R.layout.permission_help_layout,null));
        // Requested in the constructor so it comes before the dialog builds its content, as window
        // features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
