package com.Sd.Card.Eraser.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of a running shred or wipe. Its message carries the progress text, and it stays
 * until the run ends.
 */
public class WipeProgressDialog extends ProgressDialog{

    public WipeProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setIcon (android.R.drawable.ic_dialog_info);
    }
}
