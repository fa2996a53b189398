/*
 * Builds a non-cancelable warning dialog with an alert icon and a No button that only dismisses
 * it; callers add the title, message and positive button. Once the dialog has built its views, the
 * platform's title text, title divider and icon are tinted dark orange.
 */
package com.Sd.Card.Eraser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class OrangeAlertDialog extends AlertDialog{

    public OrangeAlertDialog(Context context) {
        super(context);
        Resources resources=context.getResources();
        setCancelable(false);
        setButton(AlertDialog.BUTTON_NEGATIVE,resources.getText(android.R.string.no), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        setIcon (android.R.drawable.ic_dialog_alert);
    }

    /**
     * Back still closes it even though setCancelable(false) was called.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources=getContext().getResources();
        // Platform view ids are looked up by name at runtime; a name that is not found gives no
        // view, and that part of the tint is skipped.
        View alertTitle=findViewById(resources.getIdentifier("alertTitle","id", "android"));
        if(alertTitle!=null && alertTitle instanceof TextView){
            ((TextView)alertTitle).setTextColor(resources.getColor(android.R.color.holo_orange_dark));
        }
        View titleDivider=findViewById(resources.getIdentifier("titleDivider","id", "android"));
        if(titleDivider!=null){
            titleDivider.setBackgroundColor(resources.getColor(android.R.color.holo_orange_dark));
        }
        View icon=findViewById(resources.getIdentifier("icon","id", "android"));
        if(icon!=null && icon instanceof ImageView){
            ((ImageView)icon).setColorFilter(resources.getColor(android.R.color.holo_orange_dark), PorterDuff.Mode.MULTIPLY);
        }
    }
}
