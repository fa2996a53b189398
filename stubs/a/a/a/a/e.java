package a.a.a.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tutorial-overlay library's sequence, under the name the app calls: its items
 * show in turn, each after the configured delay, and the number dismissed is remembered under the
 * sequence id, so a finished sequence never shows again.
 */
public class e {
    private final String id;
    private final List<f> items = new ArrayList<>();
    private i config = new i();
    private final SharedPreferences prefs;

    public e(Activity activity, String id) {
        this.id = id;
        prefs = activity.getSharedPreferences("showcase", Activity.MODE_PRIVATE);
    }

    public void a(i config) {
        this.config = config;
    }

    public void a(f item) {
        items.add(item);
    }

    /** Starts at the first item not yet dismissed. */
    public void b() {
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
                        b();
                    }
                });
            }
        }, config.delay);
    }
}
