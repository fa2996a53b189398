package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the tutorial-overlay library's item, with the members that the app calls. The
 * overlay is not rebuilt: an item shows as a dialog with its title, text and dismiss word.
 */
public class MaterialShowcaseView {
    private final AlertDialog dialog;

    MaterialShowcaseView(AlertDialog dialog) {
        this.dialog = dialog;
    }

    void show(DialogInterface.OnDismissListener next) {
        dialog.setOnDismissListener(next);
        dialog.show();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private boolean dismissOnTouch;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        /** The view the overlay points at; a dialog points at none. */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(String dismissText) {
            builder.setPositiveButton(dismissText, null);
            return this;
        }

        public Builder setTitleText(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setContentText(String text) {
            builder.setMessage(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** The overlay's circle shape, which a dialog does not draw. */
        public Builder withCircleShape() {
            return this;
        }

        /** The overlay without a shape, as a dialog is. */
        public Builder withoutShape() {
            return this;
        }

        public MaterialShowcaseView build() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(dismissOnTouch);
            return new MaterialShowcaseView(dialog);
        }
    }
}
