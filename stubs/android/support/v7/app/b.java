package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's alert dialog, under the names the app calls: a framework
 * AlertDialog showing a single-choice list, and its builder a_2.
 */
public class b extends AlertDialog {
    private final ListView listView;

    protected b(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setView(listView);
    }

    /** The list, whose checked position is the choice. */
    public ListView a() {
        return listView;
    }

    public static class a_2 {
        private final b dialog;

        public a_2(Context context) {
            dialog = new b(context);
        }

        public a_2 a(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public a_2 a(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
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

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public b b() {
            return dialog;
        }
    }
}
