/*
 * Launches MainActivity the way a launcher tap does and reports what it shows, instead of
 * asserting anything. The test mounts external storage and grants the write permission before the
 * activity is built, because the first screen lists the storage folder. It then prints the shown
 * directory and one line per listed entry, and draws the whole window into a PNG. NATIVE graphics
 * mode is set so that drawing produces real pixels rather than a blank bitmap.
 */
package com.Sd.Card.Eraser;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Sd.Card.Eraser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the device for MainActivity, as a launcher tap starts it. External storage is
 * mounted (the folder named by -Dstorage, or Robolectric's own) and the storage permission is
 * granted. Prints the directory shown and its entries, and writes target/MainActivity.png.
 * Run with: mvn -q test -Dtest=AppLaunch [-Dstorage=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // Without -Dstorage, or with it left empty, the external storage directory is not
        // replaced, so the listing comes from Robolectric's own default folder.
        String storage = System.getProperty("storage");
        if (storage != null && !storage.isEmpty())
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work the activity posted to the main looper during setup, so the listing and header
        // text are filled before they are read.
        ShadowLooper.idleMainLooper();

        System.out.println("Directory: " + ((TextView) activity.findViewById(R.id.currDirTV)).getText());
        ListView list = (ListView) activity.findViewById(R.id.dirContentsLV);
        for (int i = 0; i < list.getCount(); i++) {
            // Asks the adapter for a newly built row view for each position, so the text is read
            // even for rows that were never laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.fileNameTextView)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.fileSizeTextView)).getText());
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup. The relative output path resolves
        // against the working directory, which is the project folder under mvn.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws, so no half-written file
        // handle is left open.
        try (FileOutputStream out = new FileOutputStream("target/MainActivity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/MainActivity.png");
    }
}
