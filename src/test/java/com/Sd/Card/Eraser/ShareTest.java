/*
 * Checks how MainActivity handles files shared to it through ACTION_SEND and ACTION_SEND_MULTIPLE
 * intents built by send and sendMultiple. The tests check which paths end up in getSelectedFiles,
 * the confirmation text, the toast for streams the app cannot use, and the shred result. One test
 * resolves a content uri through MediaProvider registered as "media". Another holds the shred task
 * back to show that a share arriving mid-shred leaves the selection alone.
 */
package com.Sd.Card.Eraser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.Sd.Card.Eraser.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;

/** Files shared to the app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The toast expected for any stream the app cannot turn into a file.
     */
    private static final String UNSUPPORTED = "Unsupported data received. \nPlease select file(s) in SDelete";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root, a, b;

    @Before
    public void setUp() throws Exception {
        root = storage(tmp.newFolder("sdcard"));
        // The shared files lie outside the storage root, beside it in the temporary folder.
        a = file(tmp.getRoot(), "shared/a.txt", 10);
        b = file(tmp.getRoot(), "shared/b.txt", 20);
    }

    private static Intent send(Uri stream) {
        // A single stream goes into EXTRA_STREAM as one Uri.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Intent sendMultiple(Uri... streams) {
        // Several streams go into EXTRA_STREAM as a parcelable list, and null entries stay in that
        // list.
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(streams)));
    }

    @Test
    public void aSharedFileIsConfirmedAndShredded() throws Exception {
        start(send(Uri.fromFile(a)));
        Dialog confirm = dialog();
        assertEquals("Files once deleted CANNOT be recovered later. Do you want to securely delete 1 file(s)?\n\n"
                + "a.txt\n\nStandard: Overwrite Zeros", message(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // waitFor polls until the result dialog appears, because the shred completes after the
        // confirm click returns.
        waitFor(() -> "Your files are deleted securely.\n\nThese files cannot be recovered.".equals(message(dialog())));
        assertFalse(a.exists());
        // Only the shared file is shredded, and its neighbour stays.
        assertTrue(b.exists());
    }

    @Test
    public void severalSharedFilesAreConfirmedTogether() {
        MainActivity activity = start(sendMultiple(Uri.fromFile(a), Uri.fromFile(b)));
        assertTrue(message(dialog()).contains("securely delete 2 file(s)?\n\na.txt\nb.txt\n\n"));
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), activity.getSelectedFiles());
    }

    @Test
    public void unsupportedStreamsAreToldAndTheFilesBeforeThemStillOffered() {
        // The null in the middle raises the toast and ends the list: a.txt before it is offered,
        // and b.txt after it is not.
        MainActivity activity = start(sendMultiple(Uri.fromFile(a), null, Uri.fromFile(b)));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        assertTrue(message(dialog()).contains("1 file(s)?\n\na.txt\n"));
        assertEquals(Arrays.asList(a.getPath()), activity.getSelectedFiles());

        ShadowToast.reset();
        // A send with no stream, and a content uri whose authority has no provider, both give the
        // same toast.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        start(send(Uri.parse("content://nowhere/1")));
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMediaContentStreamIsResolvedToItsPath() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        media.add("external/images/media/7", "_data", a.getPath());
        MainActivity activity = start(send(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Arrays.asList(a.getPath()), activity.getSelectedFiles());
        assertTrue(message(dialog()).contains("1 file(s)?\n\na.txt\n"));
    }

    @Test
    public void aLaterShareReplacesTheSelectionUnlessAShredIsRunning() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send(Uri.fromFile(a))).setup();
        MainActivity activity = controller.get();
        // A second share to the running activity replaces the selection, from a.txt to b.txt.
        controller.newIntent(send(Uri.fromFile(b)));
        assertEquals(Arrays.asList(b.getPath()), activity.getSelectedFiles());

        List<Runnable> held = new ArrayList<>();
        // The executor only collects the task, so the shred is started but never runs and stays in
        // progress.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The confirm click submitted exactly one task.
        assertEquals(1, held.size());
        // A share while that task is pending is refused with a toast. The selection keeps b.txt,
        // and a.txt is untouched.
        controller.newIntent(send(Uri.fromFile(a)));
        assertEquals("Shredding is in progress.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(b.getPath()), activity.getSelectedFiles());
        assertTrue(a.exists());
    }
}
