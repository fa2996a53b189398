/*
 * Runs MainActivity's shredding flows on a temporary storage root holding a large file, a small
 * one, an empty one, and a folder with a nested file and a dot-file. Tests pick rows through the
 * Device helpers and confirm. They then check the result dialog, what remains on disk, the
 * progress text and the notification. Settings are written into the default shared preferences
 * before an activity starts. One test bind-mounts a read-only folder into the root, and the @After
 * step unmounts it.
 */
package com.Sd.Card.Eraser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.webkit.MimeTypeMap;

import com.Sd.Card.Eraser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Selecting files, secure deletion, scrapping, the wipe methods and thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class ShredTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root, mounted;

    @Before
    public void setUp() throws Exception {
        root = storage(tmp.newFolder("sdcard"));
        // The root's entries are big.bin, small.txt, empty and dir. The dot-file lies inside dir,
        // so it is not one of the root rows.
        file(root, "big.bin", 1200000);
        file(root, "small.txt", 100);
        file(root, "empty", 0);
        file(root, "dir/inner.txt", 600000);
        file(root, "dir/sub/deep.txt", 10);
        file(root, "dir/.hidden", 5);
        RuntimeEnvironment.getApplication().getSharedPreferences("showcase", 0).edit().putInt("Showcase", 2).commit();
    }

    @After
    public void unmount() throws Exception {
        // Only the read-only test sets mounted, so every other test skips the unmount.
        if (mounted != null)
            run("umount", mounted.getPath());
    }

    /**
     * Writes a string preference into the default shared preferences, the same store the settings
     * screen edits.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    @Test
    public void selectionStartsTheActionModeAndTogglesRows() {
        MainActivity activity = start(launcher());
        // The delete button starts the selection action mode with nothing chosen.
        activity.findViewById(R.id.deleteBtn).performClick();
        ActionMode mode = actionMode(activity);
        assertEquals("Secure file deletion", mode.getTitle());
        assertEquals("0 selected", mode.getSubtitle());
        // Confirming with no rows selected only shows a toast.
        mode.getMenu().performIdentifierAction(R.id.deleteBtn, 0);
        assertEquals("Please select a file for deletion.", ShadowToast.getTextOfLatestToast());
        tap(activity, "big.bin");
        tap(activity, "small.txt");
        assertEquals("2 selected", mode.getSubtitle());
        // Tapping a selected row again unselects it, which leaves small.txt.
        tap(activity, "big.bin");
        assertEquals(Arrays.asList(root + "/small.txt"), activity.getSelectedFiles());
        // Select all picks the four root rows, and a second press clears them all.
        mode.getMenu().performIdentifierAction(R.id.selectAllBtn, 0);
        assertEquals("4 selected", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.selectAllBtn, 0);
        assertEquals("0 selected", mode.getSubtitle());
        mode.finish();

        // The confirmation lists dir before small.txt, although dir/ was passed second, and counts
        // the folder as one file.
        Dialog confirm = select(activity, "small.txt", "dir/");
        assertEquals("Secure deletion", title(confirm));
        assertEquals("Files once deleted CANNOT be recovered later. Do you want to securely delete 2 file(s)?\n\n"
                + "dir\nsmall.txt\n\n\nStandard: Overwrite Zeros", message(confirm));
    }

    @Test
    public void secureDeletionRemovesTheFilesAndTheFolderContents() throws Exception {
        MainActivity activity = start(launcher());
        // The selection covers big.bin, empty, and the folder holding inner.txt, sub/deep.txt and
        // .hidden. The progress line reads 7 of 7, and only small.txt survives.
        Dialog result = shred(select(activity, "big.bin", "dir/", "empty"));
        assertEquals("Secure deletion", title(result));
        assertEquals("Your files are deleted securely.\n\nThese files cannot be recovered.", message(result));
        // The dot-file goes with its folder, and nothing of dir is left.
        assertEquals(new HashSet<>(Arrays.asList("small.txt")), new HashSet<>(Arrays.asList(root.list())));
        assertEquals(Arrays.asList("small.txt"), names(activity));
        assertEquals("Deleting 7 out of 7 files.\nempty\n\nOverall progress: 57%", progress());
        assertEquals("Secure deletion completed.", notification());
    }

    @Test
    public void scrappingLeavesEachFileWithTheLastPassPattern() throws Exception {
        // Deletion type "1" scraps contents in place instead of removing the files.
        setting("pref_deletion_type_selected", "1");
        String[] methods = {"0", "1", "2", "3", "4"};
        // For each speed index, this is the byte every scrapped file must hold after the run, or
        // -1 where the bytes must take more than 50 different values instead. For example, index 1
        // must leave all 1200000 bytes of big.bin at 0xFF.
        int[] last = {-1, 0xFF, 0, 0xFF, -1};
        for (int m = 0; m < methods.length; m++) {
            setting("pref_deletion_speed_selected", methods[m]);
            // Each method gets a fresh activity that reads the new setting, and it reuses the
            // files scrapped by the previous method.
            MainActivity activity = start(launcher());
            Dialog result = shred(select(activity, "big.bin", "small.txt", "empty"));
            assertEquals("Scrapping file contents", title(result));
            assertEquals("Your file contents are scrapped.\n\nThese contents cannot be viewed.", message(result));
            for (String name : new String[]{"big.bin", "small.txt"}) {
                byte[] bytes = Files.readAllBytes(new File(root, name).toPath());
                // Scrapping keeps each file's length.
                assertEquals(name.equals("big.bin") ? 1200000 : 100, bytes.length);
                HashSet<Byte> values = new HashSet<>();
                for (byte b : bytes)
                    values.add(b);
                if (last[m] >= 0)
                    assertEquals(new HashSet<>(Arrays.asList((byte) last[m])), values);
                else
                    assertTrue(values.size() > 50);
            }
            assertEquals(0, new File(root, "empty").length());
            assertEquals("Scrapping file contents completed.", notification());
        }
    }

    @Test
    public void thumbnailsAreShredWithTheSettingOnly() throws Exception {
        // The mapping lets photo.jpg be treated as image/jpeg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        File photo = file(root, "photo.jpg", 50);
        File thumb = file(tmp.getRoot(), "thumbs/7.jpg", 40);
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The thumbnail row's image_id points back to this row's _id 7.
        media.add("external/images/media", "_id", "7", "_data", photo.getPath());
        media.add("external/images/thumbnails", "image_id", "7", "kind", "1", "_data", thumb.getPath());

        setting("pref_deletion_type_selected", "1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_delete_thumbnails", false).commit();
        // With the setting off and scrap mode on, the thumbnail keeps its first byte 'a' and both
        // media rows stay.
        shred(select(start(launcher()), "photo.jpg"));
        assertEquals('a', Files.readAllBytes(thumb.toPath())[0]);
        assertEquals(2, media.rows.size());

        setting("pref_deletion_type_selected", "0");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_delete_thumbnails", true).commit();
        // With the setting on and secure deletion, the thumbnail becomes 40 zero bytes under the
        // default Overwrite Zeros method. The photo is gone, and MediaProvider.delete has removed
        // both rows.
        Dialog result = shred(select(start(launcher()), "photo.jpg"));
        assertEquals("Your files are deleted securely.\n\nPlease clear the Gallery cache data to remove the thumbnails cached in Gallery.", message(result));
        assertArrayEquals(new byte[40], Files.readAllBytes(thumb.toPath()));
        assertFalse(photo.exists());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void aFileThatCannotBeWrittenEndsTheRunWithTheError() throws Exception {
        File locked = tmp.newFolder("locked");
        file(locked, "f.txt", 10);
        file(root, "a.txt", 10);
        file(root, "z.txt", 10);
        mounted = new File(root, "ro");
        mounted.mkdir();
        // The bind mount, remounted read-only, puts f.txt under root/ro, where it can be listed
        // but not written.
        run("mount", "--bind", locked.getPath(), mounted.getPath());
        run("mount", "-o", "remount,ro,bind", mounted.getPath());

        // The run stops at f.txt: a.txt is already deleted by then, while z.txt and f.txt keep
        // their original bytes.
        Dialog result = shred(select(start(launcher()), "a.txt", "ro/", "z.txt"));
        assertEquals("Secure deletion", title(result));
        assertEquals("Operation failed. No write permission to shred the file contents.\n(f.txt)\n\n"
                + "Ensure that SD card has write permissions.", message(result));
        assertFalse(new File(root, "a.txt").exists());
        assertEquals("abcdefghij", new String(Files.readAllBytes(new File(root, "z.txt").toPath())));
        assertEquals("abcdefghij", new String(Files.readAllBytes(new File(locked, "f.txt").toPath())));
        assertEquals("Secure deletion failed.", notification());
    }
}
