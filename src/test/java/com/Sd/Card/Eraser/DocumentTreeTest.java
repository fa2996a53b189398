/*
 * Tests shredding and free-space wiping on a removable volume that is read-only at its own path,
 * so the app must write through a document tree held by the test's TreeProvider. setUp mounts a 4
 * MB tmpfs as the writable backing store and exposes it read-only at the card path. The card path
 * is then registered as the mounted, removable external storage, and the provider serves the
 * backing folder. The tests either grant trees in advance with grant or answer the app's "No SD
 * card permission" dialog with pick, and they check the result dialogs against the backing folder.
 */
package com.Sd.Card.Eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.dialog.WipeProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A removable volume that the app can't write directly (a read-only bind mount of a small
 * tmpfs), reached through a granted document tree of the device's documents provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTreeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File backing, card;
    private TreeProvider provider;

    @Before
    public void setUp() throws Exception {
        backing = tmp.newFolder("backing");
        card = tmp.newFolder("1234-5678");
        // Files are written to the writable tmpfs, and a read-only bind mount then shows them at
        // the card path, so direct writes there fail while the provider can still change the
        // backing.
        run("mount", "-t", "tmpfs", "-o", "size=4m", "tmpfs", backing.getPath());
        file(backing, "a.txt", 10);
        file(backing, "DCIM/p.txt", 20);
        file(backing, "DCIM/q.txt", 5);
        file(backing, "Music/s.mp3", 30);
        run("mount", "--bind", backing.getPath(), card.getPath());
        run("mount", "-o", "remount,ro,bind", card.getPath());
        storage(card);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        RuntimeEnvironment.getApplication().getSharedPreferences("showcase", 0).edit().putInt("Showcase", 2).commit();
        // The provider works directly on the backing folder, so changes made through it show up in
        // backing.list().
        provider = TreeProvider.register(backing);
    }

    @After
    public void tearDown() throws Exception {
        // The bind mount at the card path is removed before the tmpfs it shows.
        run("umount", card.getPath());
        run("umount", backing.getPath());
    }

    private static void grant(Uri tree) {
        // Takes a persistable read and write grant, which is how the app finds the tree without
        // the picker.
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The root of another card's tree. */
    private static Uri otherCard() {
        return DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "ABCD-EF01:");
    }

    /** Answers the permission dialog's Select with the picked tree. */
    private static void pick(Activity activity, Dialog permission, Uri tree) {
        click(permission, AlertDialog.BUTTON_POSITIVE);
        // The permission dialog's Select is expected to open the tree picker with request code 2.
        // The test then delivers RESULT_OK with the chosen tree as the result data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(2, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
    }

    private static void waitForResult() throws Exception {
        // Waits past the progress dialog and past the permission dialog, so it returns only at a
        // shown result dialog.
        waitFor(() -> dialog().isShowing() && !(dialog() instanceof WipeProgressDialog)
                && !"No SD card permission".equals(title(dialog())));
    }

    @Test
    public void filesAreShreddedThroughTheGrantedTree() throws Exception {
        MainActivity activity = start(launcher());
        // With no tree granted, confirming the delete opens the permission dialog, which names the
        // card path in parentheses.
        click(select(activity, "a.txt", "DCIM/"), AlertDialog.BUTTON_POSITIVE);
        Dialog permission = dialog();
        assertEquals("No SD card permission", title(permission));
        assertTrue(message(permission).contains("(" + card.getPath() + ")"));
        // The neutral button opens a help dialog, and its positive button brings back the same
        // permission dialog, still showing.
        click(permission, AlertDialog.BUTTON_NEUTRAL);
        Dialog help = dialog();
        assertNotSame(permission, help);
        click(help, AlertDialog.BUTTON_POSITIVE);
        assertSame(permission, dialog());
        assertTrue(permission.isShowing());

        pick(activity, permission, TreeProvider.tree(""));
        waitForResult();
        assertEquals("Your files are deleted securely.\n\nThese files cannot be recovered.", message(dialog()));
        // a.txt and DCIM are gone from the backing folder, and only Music remains.
        assertArrayEquals(new String[]{"Music"}, backing.list());

        // The picked tree persists, so a second run with deletion type "1" needs no new pick. The
        // file stays in place but its 30 bytes become zeros.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_deletion_type_selected", "1").commit();
        click(select(activity, "Music/"), AlertDialog.BUTTON_POSITIVE);
        waitForResult();
        assertEquals("Your file contents are scrapped.\n\nThese contents cannot be viewed.", message(dialog()));
        assertArrayEquals(new byte[30], Files.readAllBytes(new File(backing, "Music/s.mp3").toPath()));
    }

    @Test
    public void aReadOnlyDocumentEndsTheRun() throws Exception {
        grant(TreeProvider.tree(""));
        // The provider marks a.txt's document as read-only, so the run stops with the failure
        // message and the file survives.
        provider.readOnly.add(TreeProvider.VOLUME + "a.txt");
        click(select(start(launcher()), "a.txt"), AlertDialog.BUTTON_POSITIVE);
        waitForResult();
        assertEquals("Operation failed. No write permission to delete the file.\n(a.txt)\n\n"
                + "Ensure that SD card has write permissions.", message(dialog()));
        assertTrue(new File(backing, "a.txt").exists());
    }

    @Test
    public void pathsAreMatchedToTheFirstCoveringTree() throws Exception {
        Uri dcim = TreeProvider.tree("DCIM"), root = TreeProvider.tree("");
        grant(dcim);
        grant(otherCard());
        file(backing, "DCIM2/r.txt", 1);
        // AsyncTasks are queued in a list that is never run, so confirming only builds the
        // activity's path-to-document map and nothing is deleted.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        MainActivity activity = start(launcher());
        // Music has no covering tree, and DCIM2 is not covered by the DCIM tree even though its
        // name starts with "DCIM", so both ask for permission; negative dismisses.
        for (String name : new String[]{"Music/", "DCIM2/"}) {
            click(select(activity, name), AlertDialog.BUTTON_POSITIVE);
            assertEquals("No SD card permission", title(dialog()));
            assertTrue(dialog().isShowing());
            click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        }

        grant(root);
        tap(activity, "DCIM/");
        // Both DCIM and the root cover DCIM/p.txt. The DCIM tree, granted first, is the one used,
        // while a.txt, outside DCIM, maps through the root tree.
        click(select(activity, "p.txt"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(dcim, TreeProvider.VOLUME + "DCIM/p.txt"),
                activity.getDocumentFileMap().get(card + "/DCIM/p.txt").getUri());
        activity.findViewById(R.id.upBtn).performClick();
        click(select(activity, "a.txt"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(root, TreeProvider.VOLUME + "a.txt"),
                activity.getDocumentFileMap().get(card + "/a.txt").getUri());
    }

    @Test
    public void freeSpaceIsWipedThroughTheGrantedTree() throws Exception {
        long free = backing.getFreeSpace();
        // Only another card's tree is granted, so the wipe still has to ask for this card's tree.
        grant(otherCard());
        DeleteFreeSpaceActivity activity = Robolectric.setupActivity(DeleteFreeSpaceActivity.class);
        activity.findViewById(R.id.wipeFreeSpaceBtn).performClick();
        // Two positive clicks: the first answers the confirmation and the second answers the
        // warning that the wipe takes time.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Dialog permission = dialog();
        assertEquals("No SD card permission", title(permission));
        pick(activity, permission, TreeProvider.tree(""));
        waitForResult();
        assertEquals("Your free space is now securely wiped. Files deleted cannot be recovered.\n\nThanks for being patient.", message(dialog()));
        // The last progress text may stop at 99 or 100 percent. The backing listing and free space
        // match the start, so the wipe's temporary files are all removed.
        assertTrue(progress().contains("Overall progress: 100%") || progress().contains("Overall progress: 99%"));
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "DCIM", "Music")), new HashSet<>(Arrays.asList(backing.list())));
        assertEquals(free, backing.getFreeSpace());
    }
}
