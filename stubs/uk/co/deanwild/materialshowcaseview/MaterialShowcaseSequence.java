package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tutorial-overlay library's sequence, with the members that the app calls: its
 * items show in turn, each after the configured delay, and the number dismissed is remembered
 * under the sequence id, so a finished sequence never shows again.
 */
public class MaterialShowcaseSequence {
    private final String id;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private final SharedPreferences prefs;

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.id = id;
        prefs = activity.getSharedPreferences("showcase", Activity.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    /** Starts at the first item not yet dismissed. */
    public void start() {
        final int next = prefs.getInt(id, 0);
        if (next >= items.size())
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                items.get(next).show(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        prefs.edit().putInt(id, next + 1).commit();
                        start();
                    }
                });
            }
        }, config.delay);
    }
}
