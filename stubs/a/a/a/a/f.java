package a.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the tutorial-overlay library's item, under the names the app calls. The overlay is
 * not rebuilt: an item shows as a dialog with its title, text and dismiss word.
 */
public class f {
    private final AlertDialog dialog;

    f(AlertDialog dialog) {
        this.dialog = dialog;
    }

    void show(DialogInterface.OnDismissListener next) {
        dialog.setOnDismissListener(next);
        dialog.show();
    }

    public static class a_2 {
        private final AlertDialog.Builder builder;
        private boolean dismissOnTouch;

        public a_2(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        /** The view the overlay points at; a dialog points at none. */
        public a_2 a(View target) {
            return this;
        }

        public a_2 a(String dismissText) {
            builder.setPositiveButton(dismissText, null);
            return this;
        }

        public a_2 c(String title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(String text) {
            builder.setMessage(text);
            return this;
        }

        public a_2 a(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** The overlay's circle shape, which a dialog does not draw. */
        public a_2 a() {
            return this;
        }

        /** The overlay without a shape, as a dialog is. */
        public a_2 b() {
            return this;
        }

        public f c() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(dismissOnTouch);
            return new f(dialog);
        }
    }
}
