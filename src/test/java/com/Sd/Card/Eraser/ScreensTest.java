/*
 * Drives the main screen's sort dialog, the settings, the about screen and the main menu through
 * Robolectric. The temporary storage root holds three files and one folder whose sizes and
 * modification times all differ, so each sort key yields its own order. Sorting goes through the
 * menu item, the single-choice list and a dialog button. The choice is then read back from Prefs
 * and from the names the list shows. Other tests check preference summaries and what Prefs
 * returns, the menu items that start activities or open the store, and reopening the last screen
 * from a launcher intent.
 */
package com.Sd.Card.Eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.Sd.Card.Eraser.activity.AboutActivity;
import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.activity.SettingsActivity;
import com.Sd.Card.Eraser.config.WipeMethod;
import com.Sd.Card.Eraser.menu.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import static com.Sd.Card.Eraser.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sort, settings, about and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void setUp() throws Exception {
        root = storage(tmp.newFolder("sdcard"));
        // Sizes 300, 10 and 20 with times 1000000000000, 1200000000000 and 1100000000000 give
        // b.txt, a.txt and C.txt different ranks by size and by time.
        file(root, "b.txt", 300).setLastModified(1000000000000L);
        file(root, "a.txt", 10).setLastModified(1200000000000L);
        file(root, "C.txt", 20).setLastModified(1100000000000L);
        // The folder's time is set after dir/x is created, because creating a file inside a folder
        // changes the folder's modification time.
        file(root, "dir/x", 1);
        new File(root, "dir").setLastModified(1300000000000L);
    }

    /**
     * Opens the sort dialog, checks row key of its list and presses button. The main looper is
     * idled first so that the dialog shown by the menu item exists when dialog() is called.
     */
    private static void sort(MainActivity activity, int key, int button) {
        shadowOf(activity).clickMenuItem(R.id.action_sortFiles);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) dialog();
        dialog.getListView().setItemChecked(key, true);
        click(dialog, button);
    }

    @Test
    public void sortDialogStoresTheChoiceAndRelists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = controller.get();
        sort(activity, 2, AlertDialog.BUTTON_POSITIVE);
        // The key is stored as the checked row's index, and the positive button stores order "1".
        assertEquals("2", Prefs.getStoredString(activity, "sortby"));
        assertEquals("1", Prefs.getStoredString(activity, "sortorder"));
        // By size, largest first: b.txt 300, C.txt 20, a.txt 10, then dir/.
        assertEquals(Arrays.asList("b.txt", "C.txt", "a.txt", "dir/"), names(activity));

        // Reopening the dialog must check the stored key again.
        shadowOf(activity).clickMenuItem(R.id.action_sortFiles);
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());

        // After recreation the stored key still applies: the negative button stores order "0", and
        // the size list runs the other way.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0", Prefs.getStoredString(activity, "sortorder"));
        assertEquals(Arrays.asList("dir/", "a.txt", "C.txt", "b.txt"), names(activity));
    }

    @Test
    public void eachSortKeyAndOrder() {
        MainActivity activity = start(launcher());
        sort(activity, 0, AlertDialog.BUTTON_POSITIVE);
        // Key 0 compares names without case. The positive button gives C.txt, b.txt, a.txt, dir/,
        // the reverse of the last list asserted below, whereas plain character order would put
        // C.txt before a.txt.
        assertEquals(Arrays.asList("C.txt", "b.txt", "a.txt", "dir/"), names(activity));
        sort(activity, 1, AlertDialog.BUTTON_NEGATIVE);
        // Key 1 with the negative button lists oldest first: b.txt at 1000000000000, C.txt at
        // 1100000000000, a.txt at 1200000000000, dir/ at 1300000000000.
        assertEquals(Arrays.asList("b.txt", "C.txt", "a.txt", "dir/"), names(activity));
        sort(activity, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("dir/", "a.txt", "C.txt", "b.txt"), names(activity));
        sort(activity, 2, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("dir/", "a.txt", "C.txt", "b.txt"), names(activity));
        sort(activity, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("dir/", "a.txt", "b.txt", "C.txt"), names(activity));
    }

    @Test
    public void settingsShowSummariesAndChangeWhatPrefsReturn() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The settings fragment sits in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference speed = (ListPreference) fragment.findPreference("pref_deletion_speed_selected");
        ListPreference type = (ListPreference) fragment.findPreference("pref_deletion_type_selected");
        Preference hidden = fragment.findPreference("pref_hidden_file_selected");
        Preference thumbnails = fragment.findPreference("pref_delete_thumbnails");
        assertEquals("Overwrite Zeros", speed.getSummary());
        assertEquals("Secure deletion", type.getSummary());
        assertEquals("false", hidden.getSummary());
        assertEquals("true", thumbnails.getSummary());
        // By default the speed preference maps to CUSTOM_ZERO, whose label is the summary checked
        // above.
        assertEquals(WipeMethod.CUSTOM_ZERO, Prefs.getDeletionMethod(activity));

        for (String value : new String[]{"0", "1", "3", "4"}) {
            // The change listener is called by hand and must accept the value. setValue then
            // stores the value, as the framework would after an accepted change.
            assertTrue(speed.getOnPreferenceChangeListener().onPreferenceChange(speed, value));
            speed.setValue(value);
            // The stored value is an index into WipeMethod.values(): "3" must make Prefs return
            // values()[3] and make the summary show that method's label.
            assertEquals(WipeMethod.values()[Integer.parseInt(value)], Prefs.getDeletionMethod(activity));
            assertEquals(WipeMethod.values()[Integer.parseInt(value)].getLabel(), speed.getSummary());
        }
        type.getOnPreferenceChangeListener().onPreferenceChange(type, "1");
        type.setValue("1");
        assertEquals("Scrap file contents", type.getSummary());
        assertFalse(Prefs.isQuickDeletion(activity));
        // The two boolean preferences are written straight through their editors and read back
        // through Prefs.
        hidden.getEditor().putBoolean(hidden.getKey(), true).commit();
        thumbnails.getEditor().putBoolean(thumbnails.getKey(), false).commit();
        assertTrue(Prefs.shouldDeleteHiddenFiles(activity));
        assertFalse(Prefs.shouldDeleteThumbnails(activity));
    }

    @Test
    public void aboutShowsTheNameWithTheVersion() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("SD Card Eraser 1.0", ((TextView) activity.findViewById(R.id.appNamewithVersion)).getText().toString());
    }

    @Test
    public void menuOpensTheScreensAndTheStorePages() {
        MainActivity activity = start(launcher());
        shadowOf(activity).clickMenuItem(R.id.action_rateApp);
        // Rating opens the store page of the app's own package.
        assertEquals("market://details?id=com.Sd.Card.Eraser", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_upgradeToPro);
        Dialog upgrade = dialog();
        assertEquals("Upgrade to SDelete Pro", title(upgrade));
        // The upgrade item only shows a dialog, and nothing starts until its positive button is
        // pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(upgrade, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.Sd.Card.Eraser.pro", shadowOf(activity).getNextStartedActivity().getDataString());

        Class<?>[] screens = {DeleteFreeSpaceActivity.class, SettingsActivity.class, AboutActivity.class};
        int[] items = {R.id.action_deleteFreeSpace, R.id.action_settings, R.id.action_about};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity consumes each intent, so each loop pass sees only the
            // activity that its own item started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deleteFilesGoesBackAndALauncherIntentReopensTheLastScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // The main screen is paused and stopped, and DeleteFreeSpaceActivity is then set up and
        // paused, so it is the last screen shown before the launcher intent arrives.
        main.pause().stop();
        ActivityController<DeleteFreeSpaceActivity> free = Robolectric.buildActivity(DeleteFreeSpaceActivity.class).setup();
        free.pause();
        // A launcher intent delivered to the main screen must start DeleteFreeSpaceActivity again.
        main.newIntent(launcher());
        Intent reopened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DeleteFreeSpaceActivity.class.getName(), reopened.getComponent().getClassName());

        free.resume();
        Activity screen = free.get();
        // The free-space screen's delete-files item goes back by finishing that screen.
        shadowOf(screen).clickMenuItem(R.id.action_deleteFiles);
        assertTrue(screen.isFinishing());
    }
}
