package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's alert dialog, with the members that the app calls: a
 * framework AlertDialog showing a single-choice list, and its Builder.
 */
public class AlertDialog extends android.app.AlertDialog {
    private final ListView listView;

    protected AlertDialog(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setView(listView);
    }

    /** The list, whose checked position is the choice. */
    @Override
    public ListView getListView() {
        return listView;
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
            dialog.listView.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                    android.R.layout.simple_list_item_single_choice, items));
            dialog.listView.setItemChecked(checkedItem, true);
            dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(dialog, position);
                }
            });
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        /**
         * Unlike the support library, whose create() builds a new dialog on each call, this stub
         * returns the one dialog made in the Builder's constructor, so every call gives the same
         * instance and setters called after create() still change it.
         */
        public AlertDialog create() {
            return dialog;
        }
    }
}
