/*
 * Shows the about screen without a title bar, appends the app's version name from AppInfo to the
 * text already in the layout's title view, and records itself as the last activity through
 * MenuHelper whenever it pauses.
 */
package com.Sd.Card.Eraser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.menu.AppInfo;
import com.Sd.Card.Eraser.menu.MenuHelper;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView appNamewithVersion=(TextView)findViewById(R.id.appNamewithVersion);
        appNamewithVersion.setText(appNamewithVersion.getText()+" "+ AppInfo.getVersionName(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MenuHelper.setLastActivity(this,getClass().getName());
    }
}
