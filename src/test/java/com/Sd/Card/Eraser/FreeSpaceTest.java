/*
 * Tests DeleteFreeSpaceActivity against a 4 MB tmpfs mounted fresh for each test, so filling the
 * free space stays small and fast. setUp mounts it, makes it the external storage, and writes
 * keep.txt; tearDown unmounts it. The wipe helper steps through the confirmation and the warning
 * and then waits for the result dialog. The tests check the displayed figures, a complete wipe
 * that leaves files and free space as they were, the volume spinner, a failing temporary file, and
 * unmounted storage.
 */
package com.Sd.Card.Eraser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.dialog.WipeProgressDialog;
import com.Sd.Card.Eraser.menu.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;

/** Wiping a volume's free space, only ever on a small tmpfs. */
@RunWith(RobolectricTestRunner.class)
public class FreeSpaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File volume;

    @Before
    public void setUp() throws Exception {
        volume = tmp.newFolder("tmpfs");
        // The 4 MB size limits how much the wipe has to write, and the mount needs host
        // privileges.
        run("mount", "-t", "tmpfs", "-o", "size=4m", "tmpfs", volume.getPath());
        storage(volume);
        file(volume, "keep.txt", 1000);
    }

    @After
    public void tearDown() throws Exception {
        run("umount", volume.getPath());
    }

    private static String text(DeleteFreeSpaceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Dialog wipe(DeleteFreeSpaceActivity activity) throws Exception {
        activity.findViewById(R.id.wipeFreeSpaceBtn).performClick();
        Dialog confirm = dialog();
        // The confirmation text is built from the free space at click time, formatted the same way
        // as the activity's figures, followed by the storage path.
        assertEquals("Do you want to securely wipe your free space of size " + FileUtils.formatSizePrecise(volume.getFreeSpace())
                + "?\n\nStorage: " + volume.getPath(), message(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        Dialog warning = dialog();
        assertEquals("This operation will take more time. Please close all apps and continue.", message(warning));
        click(warning, AlertDialog.BUTTON_POSITIVE);
        // Waits until the latest dialog is neither the warning nor the progress dialog.
        waitFor(() -> dialog() != warning && !(dialog() instanceof WipeProgressDialog));
        return dialog();
    }

    @Test
    public void wipeFillsTheVolumeThenFreesItAgain() throws Exception {
        DeleteFreeSpaceActivity activity = Robolectric.setupActivity(DeleteFreeSpaceActivity.class);
        ShadowLooper.idleMainLooper();
        long free = volume.getFreeSpace(), total = volume.getTotalSpace();
        assertEquals(FileUtils.formatSizePrecise(free), text(activity, R.id.availableSpaceTV));
        assertEquals(FileUtils.formatSizePrecise(total - free), text(activity, R.id.usedSpaceTV));
        // The bar shows the used share truncated to an int. For example, with 4194304 bytes in
        // total and 4096 used, 4096 * 100 / 4194304 is about 0.098, so the bar shows 0.
        assertEquals((int) ((total - free) * 100.0f / total), ((ProgressBar) activity.findViewById(R.id.storageProgressBar)).getProgress());

        Dialog result = wipe(activity);
        assertEquals("Your free space is now securely wiped. Files deleted cannot be recovered.\n\nThanks for being patient.", message(result));
        assertTrue(progress().matches("Wiped space: .*\nOverall progress: (99|100)%\n\nAppreciate your patience."));
        assertEquals("Your free space is now securely wiped.", notification());
        // After the wipe, only keep.txt is left, with its 1000 bytes intact, and the free space is
        // back at its starting value, so the temporary filler files are deleted.
        assertArrayEquals(new String[]{"keep.txt"}, volume.list());
        assertEquals(1000, Files.readAllBytes(new File(volume, "keep.txt").toPath()).length);
        assertEquals(free, volume.getFreeSpace());
        assertEquals(FileUtils.formatSizePrecise(free), text(activity, R.id.availableSpaceTV));
    }

    @Test
    public void choosingAnotherVolumeUpdatesTheFigures() {
        DeleteFreeSpaceActivity activity = Robolectric.setupActivity(DeleteFreeSpaceActivity.class);
        String available = text(activity, R.id.availableSpaceTV);
        Spinner spinner = (Spinner) activity.findViewById(R.id.storageSpinner);
        // Spinner position 0 is named after the tmpfs folder. Choosing position 1 switches to
        // another volume, whose available space differs.
        assertEquals("tmpfs", spinner.getItemAtPosition(0));
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertNotEquals(available, text(activity, R.id.availableSpaceTV));
    }

    @Test
    public void aTemporaryFileThatCannotBeCreatedShowsTheError() throws Exception {
        DeleteFreeSpaceActivity activity = Robolectric.setupActivity(DeleteFreeSpaceActivity.class);
        // The remount happens after the activity has started, so the error comes only when the
        // wipe tries to create its temporary file.
        run("mount", "-o", "remount,ro", volume.getPath());
        Dialog result = wipe(activity);
        assertEquals("Operation failed. Unable to create temporary file.", title(result));
        assertEquals("Ensure that storage has write permissions and storage is not full.", message(result));
        assertEquals("Wiping free space failed.", notification());
    }

    @Test
    public void unmountedStorageShowsItsError() {
        // The state is set before the activity starts, so the storage error dialog appears during
        // setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.setupActivity(DeleteFreeSpaceActivity.class);
        assertEquals("Storage access problem!", title(dialog()));
        assertTrue(message(dialog()).startsWith("Storage is not mounted."));
    }
}
