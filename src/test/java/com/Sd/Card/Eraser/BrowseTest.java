/*
 * Checks the file browser of MainActivity against a small folder tree made fresh in a temporary
 * folder for each test. Each test points external storage at that folder with Device.storage,
 * starts the activity with the launcher intent, then drives rows, buttons, spinner, back key and
 * dialogs through Device's helpers. The tests check the listing order, row details and icons, the
 * permission and mount-state errors, the tutorial, hidden entries, navigation, the volume spinner,
 * opening files and the device details dialog. MIME mappings are added to Robolectric's
 * MimeTypeMap, because its singleton knows no extensions on its own.
 */
package com.Sd.Card.Eraser;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Spinner;

import com.Sd.Card.Eraser.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, browsing, opening a file and the device details. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("sdcard");
        file(root, "b.txt", 6);
        file(root, "A.txt", 2048);
        file(root, "zdir/inner.txt", 1);
        file(root, "Adir/song.mp3", 10);
        file(root, "Adir/clip.mp4", 10);
        new File(root, ".hidden").createNewFile();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    }

    /**
     * Reads which resource the row's icon drawable was created from, so icons can be compared by
     * resource id rather than by pixels.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.listIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startListsFoldersThenFilesByNameWithTheirDetails() {
        storage(root);
        MainActivity activity = start(launcher());
        assertEquals(root.getAbsolutePath() + "/", directory(activity));
        // Folders come first, then files, and each group is in name order regardless of case:
        // "A.txt" comes before "b.txt" and "Adir/" before "zdir/". The hidden file is absent.
        // Folder names end in "/", which is also how tap finds them.
        assertEquals(Arrays.asList("Adir/", "zdir/", "A.txt", "b.txt"), names(activity));
        View dir = row(activity, 0), file = row(activity, 2);
        // A folder row's size column shows its child count, while a file row shows a formatted
        // size, so 2048 bytes appears as "2 KB".
        assertEquals("2 items", text(dir, R.id.fileSizeTextView));
        assertEquals("2 KB", text(file, R.id.fileSizeTextView));
        assertFalse(text(file, R.id.fileLastModifiedTextView).isEmpty());
        assertEquals(R.mipmap.ic_folder, icon(dir));
        assertEquals(R.mipmap.ic_file, icon(file));
    }

    @Test
    public void anImageRowStartsWithTheFileIconThenShowsItsThumbnail() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        new File(root, "pics").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(root, "pics/pic.png"))) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        storage(root);
        MainActivity activity = start(launcher());
        // Only pic.png is in pics, so it is row 0. Its icon starts as the generic file icon, and
        // waitFor then runs the looper until the thumbnail, loaded in the background, replaces it;
        // the 100-pixel-wide source image comes back 40 pixels wide.
        tap(activity, "pics/");
        assertEquals(R.mipmap.ic_file, icon(row(activity, 0)));
        waitFor(() -> icon(row(activity, 0)) != R.mipmap.ic_file);
        ImageView image = (ImageView) row(activity, 0).findViewById(R.id.listIcon);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingPermissionIsAskedAndARefusalShowsTheProblem() {
        storage(root);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(launcher());
        // With the permission denied, the header stays invisible and the list stays empty, and the
        // activity requests WRITE_EXTERNAL_STORAGE with request code 1.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.headerLayout).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(0, list(activity).getCount());

        // Sends the refusal back under the same request code 1 that the activity used, so it is
        // treated as the answer to its own request.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access problem!", title(dialog()));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void grantedPermissionRecreatesTheScreen() {
        storage(root);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(launcher());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After a grant, the activity is expected to recreate itself. Idling the looper lets the
        // posted recreate run, and the old instance is then destroyed.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void unmountedOrReadOnlyStorageShowsItsError() {
        storage(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start(launcher());
        // Each start reads the mount state at that moment, so the second start, made after the
        // state changes to read-only, shows the second message.
        assertTrue(message(dialog()).startsWith("Storage is not mounted."));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        start(launcher());
        assertTrue(message(dialog()).startsWith("Storage is mounted as read only."));
    }

    @Test
    public void tutorialShowsOnceAfterItsDelay() {
        storage(root);
        start(launcher());
        // The first tutorial step appears only after 500 ms of looper time. Dismissing it and
        // idling again brings up the second step after another 500 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog first = dialog();
        assertEquals("\n\nSelecting files..", title(first));
        first.dismiss();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("You can also..", title(dialog()));
        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        // The last dialog after the tutorial is remembered. A new start followed by 1000 ms of
        // looper time must not show any newer dialog, which proves the tutorial is not shown again
        // while the app's stored preferences keep their state within the test.
        Dialog last = dialog();
        start(launcher());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertSame(last, dialog());
    }

    @Test
    public void hiddenEntriesOnlyWithTheSetting() {
        storage(root);
        assertFalse(names(start(launcher())).contains(".hidden"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_hidden_file_selected", true).commit();
        // Once the default preference "pref_hidden_file_selected" is true, ".hidden" is listed
        // among the files, ahead of "A.txt" because "." sorts before letters.
        assertEquals(Arrays.asList("Adir/", "zdir/", ".hidden", "A.txt", "b.txt"), names(start(launcher())));
    }

    @Test
    public void foldersOpenAndUpHomeAndBackNavigate() {
        storage(root);
        MainActivity activity = start(launcher());
        tap(activity, "Adir/");
        assertEquals(root + "/Adir/", directory(activity));
        assertEquals(Arrays.asList("clip.mp4", "song.mp3"), names(activity));
        assertEquals(R.drawable.ic_music, icon(row(activity, 1)));
        activity.findViewById(R.id.upBtn).performClick();
        assertEquals(root + "/", directory(activity));
        tap(activity, "zdir/");
        activity.findViewById(R.id.homeBtn).performClick();
        assertEquals(root + "/", directory(activity));
        tap(activity, "zdir/");
        // In a subfolder, back goes up one level like the up button does. Only at the storage root
        // does it start the exit sequence.
        activity.onBackPressed();
        assertEquals(root + "/", directory(activity));

        // At the root, the first back only shows a toast and a second back finishes the activity.
        activity.onBackPressed();
        assertEquals("Tap back button again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSpinnerSwitchesVolumes() {
        storage(root);
        MainActivity activity = start(launcher());
        Spinner spinner = (Spinner) activity.findViewById(R.id.storageTypeSpinner);
        assertEquals("sdcard", spinner.getItemAtPosition(0));
        // Position 0 is named after the storage folder. Position 1 is expected to be a directory
        // ending in the app's package name, reached after the selection callback runs on the
        // looper.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(directory(activity).endsWith("/com.Sd.Card.Eraser/"));
    }

    @Test
    public void aFileOpensOnTheSecondTapWithItsType() {
        storage(root);
        MainActivity activity = start(launcher());
        // The first tap on a file only shows a hint toast, so nothing is started yet.
        tap(activity, "b.txt");
        assertEquals("Tap again to view the file.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, "b.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "b.txt")), view.getData());
        // The viewer intent carries a file URI together with the type from MimeTypeMap, here
        // "text/plain" from the mapping added in setUp.
        assertEquals("text/plain", view.getType());

        // A tap on a different file starts the count again: clip.mp4, then song.mp3 (which shows
        // the hint again), then clip.mp4 is again only a first tap, so no activity is started.
        tap(activity, "Adir/");
        tap(activity, "clip.mp4");
        tap(activity, "song.mp3");
        assertEquals("Tap again to view the file.", ShadowToast.getTextOfLatestToast());
        tap(activity, "clip.mp4");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileWithoutAKnownTypeSaysNoApp() throws Exception {
        file(root, "data.zzz", 3);
        storage(root);
        MainActivity activity = start(launcher());
        // The ".zzz" extension has no MIME mapping, so the second tap ends in a toast and does not
        // start an intent.
        tap(activity, "data.zzz");
        tap(activity, "data.zzz");
        assertEquals("No supporting app installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fiveHomeTapsShowTheDeviceDetails() {
        storage(root);
        MainActivity activity = start(launcher());
        // Four home taps show nothing, and the fifth opens the details dialog, whose text includes
        // the primary external storage path set by storage(root).
        for (int i = 0; i < 4; i++)
            activity.findViewById(R.id.homeBtn).performClick();
        assertNull(dialog());
        activity.findViewById(R.id.homeBtn).performClick();
        assertEquals("Device Details", title(dialog()));
        String details = message(dialog());
        assertTrue(details.startsWith("Android Version: "));
        assertTrue(details.contains("Primary External Storage:\n" + root.getAbsolutePath()));
        assertTrue(details.contains("Mount Points:\n"));
    }
}
