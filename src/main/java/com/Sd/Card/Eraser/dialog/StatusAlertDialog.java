/*
 * Non-cancelable status dialog with a single OK button that dismisses it. The alert flag picks the
 * error look (alert icon, red title, divider and icon tint) or the info look (info icon, blue).
 * The icon is chosen in the constructor, but the colors are applied in onCreate, because the
 * platform title, divider and icon views only exist once the dialog has built its layout.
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

public class StatusAlertDialog extends AlertDialog{
    /**
     * Fixed at construction; onCreate reads it again to pick the colors.
     */
    private boolean alert=false;

    /**
     * Defaults to the info style.
     */
    public StatusAlertDialog(Context context) {
        this(context,false);
    }

    public StatusAlertDialog(Context context,boolean alert) {
        super(context);
        this.alert=alert;
        Resources resources=context.getResources();
        setCancelable(false);
        setButton(AlertDialog.BUTTON_POSITIVE,resources.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        if(alert){
            setIcon (android.R.drawable.ic_dialog_alert);
        }else{
            setIcon (android.R.drawable.ic_dialog_info);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources=getContext().getResources();
        // Ids are looked up by name at runtime; a name that is not found gives no view, and that
        // tint step is skipped.
        View alertTitle=findViewById(resources.getIdentifier("alertTitle","id", "android"));
        if(alertTitle!=null && alertTitle instanceof TextView){
            TextView textView=(TextView)alertTitle;
            if(alert){
                textView.setTextColor(resources.getColor(android.R.color.holo_red_light));
            }else{
                textView.setTextColor(resources.getColor(android.R.color.holo_blue_light));
            }
        }
        View titleDivider=findViewById(resources.getIdentifier("titleDivider","id", "android"));
        if(titleDivider!=null){
            if(alert){
                titleDivider.setBackgroundColor(resources.getColor(android.R.color.holo_red_light));
            }else{
                titleDivider.setBackgroundColor(resources.getColor(android.R.color.holo_blue_light));
            }
        }
        View icon=findViewById(resources.getIdentifier("icon","id", "android"));
        if(icon!=null && icon instanceof ImageView){
            ImageView imageView=(ImageView)icon;
            if(alert){
                // MULTIPLY blends the tint with the icon's own colors rather than replacing them.
                imageView.setColorFilter(resources.getColor(android.R.color.holo_red_light), PorterDuff.Mode.MULTIPLY);
            }else{
                imageView.setColorFilter(resources.getColor(android.R.color.holo_blue_light), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}
