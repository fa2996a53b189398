/*
 * Discovers writable storage roots and maps each root's last path segment to its absolute path.
 * getStorageVolumes starts from the primary external storage. It then adds the SECONDARY_STORAGE
 * environment path and the mount roots of the app's external files directories. Only if fewer than
 * two entries were found does it add configured SD card paths that also appear in /proc/mounts.
 * checkStorageMounted gates all of this and throws rather than returning false, and findMountRoot
 * supplies the parent-climbing used by getExternalFilesRoots and getMountRootPath.
 */
package com.Sd.Card.Eraser.menu;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.Sd.Card.Eraser.config.StorageConfig;
import com.Sd.Card.Eraser.exception.DetailedException;
import com.Sd.Card.Eraser.collection.StoragePathMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StorageUtils
{
  public static StoragePathMap getStorageVolumes(Activity activity) throws DetailedException {
    StoragePathMap storagePaths = new StoragePathMap();

    // checkStorageMounted returns true or throws, so a read-only or unmounted state reaches the
    // caller as a DetailedException rather than an empty map.
    if (checkStorageMounted()) {
      File internalStorage = Environment.getExternalStorageDirectory();
      storagePaths.put(internalStorage.getName(), internalStorage.getAbsolutePath());

      String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");

      if (secondaryStoragePath != null) {
        File secondaryStorageFile = new File(secondaryStoragePath);
        // getTotalSpace returns 0 for a path that does not exist, so an absent secondary volume is
        // skipped; paths already present are skipped too.
        if (secondaryStorageFile.getTotalSpace() > 0 && !storagePaths.containsValue(secondaryStoragePath)) {
          storagePaths.put(secondaryStorageFile.getName(), secondaryStoragePath);
        }
      }
      
      ArrayList<String> externalFileRoots = getExternalFilesRoots(activity);
      for(String filesRoot : externalFileRoots) {
        if (!storagePaths.containsValue(filesRoot)) {
          storagePaths.put(new File(filesRoot).getName(), filesRoot);
        }
      }
      
      // This fallback runs only when the earlier sources yielded fewer than two volumes, and each
      // candidate must also be a usable mount point from readMountPoints.
      if (storagePaths.size() < 2) {
        ArrayList<String> mountPoints = readMountPoints();
        for(String storagePoint : StorageConfig.sdCardPaths) {
          if (mountPoints.contains(storagePoint) && !storagePaths.containsValue(storagePoint)) {
            storagePaths.put(new File(storagePoint).getName(), storagePoint);
          }
        }
      }
    }
    
    return storagePaths;
  }

  // Walks up the tree as long as the parent still reports a known storage state.
  private static File findMountRoot(File suspect) {
    File rootDirectory = suspect;

    File parent = rootDirectory.getParentFile();
    // The result is the highest ancestor still on a known volume; the file itself is returned when
    // its parent is null or reports MEDIA_UNKNOWN.
    if (parent != null && !Environment.MEDIA_UNKNOWN.equals(EnvironmentCompat.getStorageState(parent))) {
      rootDirectory = findMountRoot(parent);
    }

    return rootDirectory;
  }
  
  public static String getMountRootPath(String path) {
    String mountRootPath = "";
    
    File sourceFile = new File(path);
    if (sourceFile != null) {
      File mountRootFile = findMountRoot(sourceFile);
      if (mountRootFile != null) {
        mountRootPath = mountRootFile.getAbsolutePath();
      }
    }
    
    return mountRootPath;
  }
  
  public static boolean checkStorageMounted() throws DetailedException {
    boolean storageMounted = false;

    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      storageMounted = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      throw new DetailedException("Storage access problem!", 
                                    "Storage is mounted as read only.\n\nPlease mount the external storage with write permissions and restart the app.");
    } else {
      throw new DetailedException("Storage access problem!", 
                                    "Storage is not mounted.\n\nPlease mount the external storage and restart the app.");
    }

    return storageMounted;
  }

  public static ArrayList<String> readMountPoints() {
    BufferedReader bufferedReader = null;
    ArrayList<String> paths = new ArrayList<String>();
    
    try {
      bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
      for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
        // Each /proc/mounts line is space-separated with the mount point in the second field;
        // lines with fewer than three fields are ignored.
        String[] tokens = line.split(" ");
        if (tokens.length >= 3) {
          File fileSystem = new File(tokens[1]);
          // Only readable, writable, non-hidden directories with nonzero capacity are kept, and a
          // mount point listed several times is added once.
          if (fileSystem.exists() && fileSystem.isDirectory() && fileSystem.canRead() && fileSystem.canWrite() && !fileSystem.isHidden() && fileSystem.getTotalSpace() > 0) {
            if (!paths.contains(tokens[1])) {
              paths.add(tokens[1]);
            }
          }
        }
      }
    } catch (IOException ex) {
    } finally {
      // A read error keeps the paths collected so far; closing the reader also closes the wrapped
      // file stream.
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (Exception ex) {
        }
      }
    }
    
    return paths;
  }
  
  public static ArrayList<String> getExternalFilesRoots(Activity activity) {
    ArrayList<String> filesRoots = new ArrayList<String>();
    
    // getExternalFilesDirs returns one app-specific directory per storage volume, with null
    // entries for unavailable volumes, hence the per-element null check.
    File[] files = ContextCompat.getExternalFilesDirs(activity, null);
    if (files != null) {
      for(File curFile : files) {
        if (curFile != null) {
          File curMountRoot = findMountRoot(curFile);
          if (curMountRoot != null) {
            filesRoots.add(curMountRoot.getAbsolutePath());
          }
        }
      }
    }
    
    return filesRoots;
  }
}
