/*
 * Shared static helpers for the Robolectric tests, which act as the device: they set up the
 * storage, permission and files, start MainActivity, and read or drive what is on screen. List
 * helpers build adapter rows so that names can be looked up and their layouts clicked. Dialog
 * helpers work on ShadowDialog's latest dialog, and waitFor loops the main looper while background
 * tasks finish. Call storage before start, because the activity reads the storage state while it
 * is being created.
 */
package com.Sd.Card.Eraser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.dialog.WipeProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tests' device: its storage and permission, and what the app's screens show. */
final class Device {

    /** Makes the folder the mounted external storage and grants the storage permission. */
    static File storage(File folder) {
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return folder;
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static MainActivity start(Intent intent) {
        // setup() runs create, start, resume and visible, and idling afterwards runs whatever
        // those steps posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        // Creates missing parent folders, so names like "Adir/song.mp3" work. The content cycles
        // through 'a' to 'z', so a size of 28 writes "a" through "z" and then "ab".
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++)
                out.write('a' + i % 26);
        }
        return file;
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.dirContentsLV);
    }

    static View row(MainActivity activity, int position) {
        ListView list = list(activity);
        // Passing a null convertView makes the adapter inflate a new row, detached from the
        // ListView's on-screen children.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names listed, in order. */
    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++)
            names.add(text(row(activity, i), R.id.fileNameTextView));
        return names;
    }

    static void tap(MainActivity activity, String name) {
        // The name must be listed: if it is missing, indexOf returns -1 and the adapter is asked
        // for row -1.
        row(activity, names(activity).indexOf(name)).findViewById(R.id.fileLayout).performClick();
    }

    static ActionMode actionMode(MainActivity activity) {
        // Reads the adapter's private "actionMode" field by reflection. It is null until a long
        // press starts selection.
        return ReflectionHelpers.getField(list(activity).getAdapter(), "actionMode");
    }

    /** Long press on the first name, taps on the others, then the action mode's delete. */
    static Dialog select(MainActivity activity, String... names) {
        // The long press starts selection with the first name, and every later name is added with
        // a tap. Every name must be in the current listing.
        row(activity, names(activity).indexOf(names[0])).findViewById(R.id.fileLayout).performLongClick();
        for (int i = 1; i < names.length; i++)
            tap(activity, names[i]);
        actionMode(activity).getMenu().performIdentifierAction(R.id.deleteBtn, 0);
        return dialog();
    }

    /** Confirms and waits for the run's result dialog. */
    static Dialog shred(Dialog confirm) throws Exception {
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // The wait ends once the latest dialog is neither the confirmation nor the progress
        // dialog, which means the result dialog has replaced them.
        waitFor(() -> dialog() != confirm && !(dialog() instanceof WipeProgressDialog));
        return dialog();
    }

    static String directory(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.currDirTV)).getText().toString();
    }

    static Dialog dialog() {
        // Returns null until a dialog has been shown, which BrowseTest relies on before the fifth
        // home tap.
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static String message(Dialog dialog) {
        // The cast means this works only on AlertDialogs; another dialog type throws
        // ClassCastException.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the looper after the click, so the dialog or task the button posts is already in
        // place when the caller looks.
        ShadowLooper.idleMainLooper();
    }

    static void run(String... command) throws Exception {
        // Runs a host command with the test's console and requires exit code 0. The tests' mount
        // and umount calls need a system that allows them.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** The text of the latest notification. */
    static String notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification with id 0 from Robolectric's notification manager.
        return String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The last message of the progress dialog. */
    static String progress() {
        // Returns the message of the first shown progress dialog, which keeps its last text after
        // dismissal, or null if none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof WipeProgressDialog)
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        return null;
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the background work makes the condition hold. */
    static void waitFor(Condition condition) throws InterruptedException {
        // Each pass runs what background work posted to the main looper, then checks. With 10 ms
        // sleeps, 3000 passes wait about 30 seconds before failing.
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.holds())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
