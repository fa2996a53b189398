/*
 * Lets the user browse a storage volume, pick files or folders (or receive them through share
 * intents), confirm, and then securely delete or scrap them with ShredFilesTask. A confirmed
 * selection flows from selectedPaths through FileUtils.expandDirectories into expandedPaths.
 * prepareDeletion then finds the volume root (mountRoot) and decides whether the SD card needs a
 * document tree grant. When it does, resolveDocumentFiles maps every expanded path to a
 * DocumentFile before shredding starts. The task reports back through onShredProgress and
 * onShredComplete, which update one progress dialog and notification id 0. The text of
 * currentDirView is the shared notion of the current directory.
 */
package com.Sd.Card.Eraser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.dialog.OrangeAlertDialog;
import com.Sd.Card.Eraser.dialog.PermissionHelpDialog;
import com.Sd.Card.Eraser.dialog.StatusAlertDialog;
import com.Sd.Card.Eraser.dialog.WipeProgressDialog;
import com.Sd.Card.Eraser.adapter.FileListAdapter;
import com.Sd.Card.Eraser.collection.StoragePathMap;
import com.Sd.Card.Eraser.exception.DetailedException;
import com.Sd.Card.Eraser.exception.ShredException;
import com.Sd.Card.Eraser.menu.FileUtils;
import com.Sd.Card.Eraser.menu.MenuHelper;
import com.Sd.Card.Eraser.menu.Prefs;
import com.Sd.Card.Eraser.menu.StorageUtils;
import com.Sd.Card.Eraser.shred.ShredFilesTask;
import com.Sd.Card.Eraser.sort.CaseInsensitiveComparator;
import com.Sd.Card.Eraser.sort.FileSizeComparator;
import com.Sd.Card.Eraser.sort.ModifiedDateComparator;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MainActivity extends AppCompatActivity {
    /**
     * Absolute paths awaiting deletion, filled by the share handlers and read by
     * deleteSelectedFiles and the confirm button; cleared once a shred run completes.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Expanded path to DocumentFile for the current run, rebuilt from scratch by
     * resolveDocumentFiles and handed out live by getDocumentFileMap.
     */
    private final HashMap<String, DocumentFile> documentFiles = new HashMap<>();
    /**
     * Its text is the current directory; after listDirectory it always ends with a separator,
     * which isAtStorageRoot, openDirectory and onBackPressed rely on.
     */
    private TextView currentDirView;
    private ListView contentsList;
    private FileListAdapter fileAdapter;
    private Spinner storageSpinner;
    /**
     * Asks the user to pick the SD card root as a document tree; its Select button leads to
     * openDocumentTree.
     */
    private android.app.AlertDialog selectDialog;
    private WipeProgressDialog progressDialog;
    private OrangeAlertDialog confirmDialog;
    private StatusAlertDialog statusDialog;
    private StatusAlertDialog errorDialog;
    private ImageView deleteButton, upButton, homeButton;
    /**
     * Alive for two seconds after the first back press at a volume root; a second press while it
     * lives exits.
     */
    private Thread backThread;
    /**
     * Alive for about three seconds after the first home tap; it resets homeTapCount when it ends.
     */
    private Thread homeThread;
    private byte homeTapCount;
    /**
     * Files produced by expanding selectedPaths; this is the list given to ShredFilesTask and
     * walked by resolveDocumentFiles.
     */
    private List<String> expandedPaths = new ArrayList<>();
    /**
     * Maps each spinner label to the root path of that storage volume.
     */
    private StoragePathMap<String, String> storageMap = new StoragePathMap<>();
    /**
     * Absolute path of the volume root computed by prepareDeletion; resolveDocumentFiles uses it
     * to build relative paths.
     */
    private String mountRoot = "";
    /**
     * Updated by each call to isLauncherIntent; prepareDeletion uses it to choose where the mount
     * root comes from.
     */
    private boolean launchedFromLauncher = true;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * elapsedSinceUpdate starts above the 500 ms threshold, so the first progress report of a run
     * posts a notification at once.
     */
    private long lastUpdateTime = 0, elapsedSinceUpdate = 501;

    /**
     * Returns the live map rather than a copy, so callers see the entries that
     * resolveDocumentFiles put there.
     */
    public HashMap<String, DocumentFile> getDocumentFileMap() {
        return documentFiles;
    }

    /**
     * Works through the expanded paths in order. For each path it takes the first persisted tree
     * on the same volume whose relative part is empty or a prefix of the path, and stores the
     * DocumentFile for it. It stops at the first path that fails. A null DocumentFile shows an
     * error dialog, and no matching tree shows the SD card permission dialog. Shredding starts
     * only when every path was resolved.
     */
    private void resolveDocumentFiles() {
        // Entries from an earlier attempt are dropped so a retry after a new grant starts clean.
        documentFiles.clear();
        boolean gotAllPermissions = true;
        List<Uri> persistableUris = FileUtils.getPersistedUris(this);
        // A tree of this volume ends its part before ':' with the volume's folder name.
        String volumeSuffix = File.separator + new File(mountRoot).getName();
        for (String currentPath : expandedPaths) {
            boolean isUriFound = false;
            boolean hasExceptionOccurred = false;
            for (Uri persistedUri : persistableUris) {
                String uriPathString = persistedUri.getPath();
                // String.split drops trailing empty strings, so a path like "/tree/X:" yields one
                // element and uriRelPath stays "", the root of volume X. "/tree/X:DCIM" yields
                // "DCIM".
                String[] pathElements = uriPathString.split(":");
                String uriRelPath = "";
                if (pathElements.length > 1)
                    uriRelPath = pathElements[1];
                // A path no longer than mountRoot is never compared, so it ends with isUriFound
                // false and the permission dialog.
                if (currentPath.length() > mountRoot.length()) {
                    String currentRelPath = currentPath.substring(mountRoot.length());
                    if (currentRelPath.startsWith(File.separator))
                        currentRelPath = currentRelPath.substring(1);
                    if (currentRelPath.endsWith(File.separator))
                        currentRelPath = currentRelPath.substring(0, currentRelPath.length() - 1);
                    // With mountRoot "/storage/sdcard1" and path "/storage/sdcard1/DCIM/a.jpg/",
                    // currentRelPath is "DCIM/a.jpg", which matches a tree whose relative part is
                    // "DCIM" on the volume named "sdcard1", but not "DCIM2/a.jpg". The first
                    // persisted tree that matches is used, and the search for that path stops there.
                    boolean matchingTree = pathElements[0].endsWith(volumeSuffix)
                            && (uriRelPath.isEmpty() || currentRelPath.equals(uriRelPath)
                            || currentRelPath.startsWith(uriRelPath + File.separator));
                    if (matchingTree) {
                        // With the tree for "DCIM" and currentRelPath "DCIM/a.jpg", the whole
                        // relative path is passed together with the tree URI.
                        DocumentFile file = FileUtils.getDocumentFileFromTree(this, persistedUri, currentRelPath);
                        if (file != null) {
                            documentFiles.put(currentPath, file);
                            isUriFound = true;
                            break;
                        } else {
                            hasExceptionOccurred = true;
                            break;
                        }
                    }
                }
            }
            // Checked before isUriFound, because a null DocumentFile also leaves isUriFound false
            // and must show the error rather than the permission request.
            if (hasExceptionOccurred) {
                gotAllPermissions = false;
                showErrorDialog("Secure deletion", "Operation failed. Unknown error occurred\n\nPlease close all apps and retry.");
                break;
            }
            if (!isUriFound) {
                gotAllPermissions = false;
                showSdCardPermissionDialog(mountRoot);
                break;
            }
        }
        if (gotAllPermissions) {
            startShredding();
        }
    }

    /**
     * Sets the dialog and notification title from the quick deletion preference and shows
     * "Analyzing" while directories are expanded. An exception from show is ignored, and the
     * notification is posted anyway under id 0, the same id that progress and completion reuse.
     */
    private void showAnalyzingProgress() {
        boolean isQuickDeletion = Prefs.isQuickDeletion(this);
        if (isQuickDeletion) {
            progressDialog.setTitle("Secure deletion");
            notificationBuilder.setContentTitle("Secure deletion");
        } else {
            progressDialog.setTitle("Scrap file contents");
            notificationBuilder.setContentTitle("Scrap file contents");
        }
        progressDialog.setMessage("Analyzing selected files..");
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
        notificationBuilder.setContentText("Analyzing selected files..");
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * A new task is built for every run and given expandedPaths, so expandedPaths must be filled
     * before this is called.
     */
    private void startShredding() {
        ShredFilesTask task = new ShredFilesTask(this);
        task.execute(expandedPaths);
    }

    /**
     * Orders one directory listing by the stored preferences, "sortby" ("0" name, "1" modified
     * date, "2" size) and "sortorder" ("0" ascending). A missing preference counts as "0".
     * Directory names carry a trailing separator. Example by name with dirs [b/, A/] and files
     * [c.txt, a.txt]: ascending gives A/, b/, a.txt, c.txt, and descending gives c.txt, a.txt, b/,
     * A/.
     */
    private ArrayList<String> sortFiles(List<String> dirs, List<String> fileList) {
        ArrayList<String> sortedFiles = new ArrayList<>();
        String sortBy = Prefs.getStoredString(this, "sortby");
        if (sortBy == null)
            sortBy = "0";
        String sortOrder = Prefs.getStoredString(this, "sortorder");
        if (sortOrder == null)
            sortOrder = "0";
        switch (sortBy) {
            case "0":
                if (sortOrder.equals("0")) {
                    Collections.sort(dirs, new CaseInsensitiveComparator());
                    Collections.sort(fileList, new CaseInsensitiveComparator());
                    sortedFiles.addAll(dirs);
                    sortedFiles.addAll(fileList);
                } else {
                    Collections.sort(fileList, Collections.reverseOrder(new CaseInsensitiveComparator()));
                    Collections.sort(dirs, Collections.reverseOrder(new CaseInsensitiveComparator()));
                    sortedFiles.addAll(fileList);
                    sortedFiles.addAll(dirs);
                }
                break;
            // Dates mix folders and files in one list; the comparators get the current directory
            // because entries are bare names.
            case "1":
                if (sortOrder.equals("0")) {
                    sortedFiles.addAll(dirs);
                    sortedFiles.addAll(fileList);
                    Collections.sort(sortedFiles, new ModifiedDateComparator(
                            currentDirView.getText().toString()));
                } else {
                    sortedFiles.addAll(dirs);
                    sortedFiles.addAll(fileList);
                    Collections.sort(sortedFiles, Collections.reverseOrder(new ModifiedDateComparator(
                            currentDirView.getText().toString())));
                }
                break;
            // Folders are always sorted by name in ascending order, even in descending mode,
            // because only files are ordered by size; descending puts the files ahead of the
            // folders.
            case "2":
                if (sortOrder.equals("0")) {
                    Collections.sort(dirs, new CaseInsensitiveComparator());
                    Collections.sort(fileList, new FileSizeComparator(currentDirView.getText().toString()));
                    sortedFiles.addAll(dirs);
                    sortedFiles.addAll(fileList);
                } else {
                    Collections.sort(fileList, Collections.reverseOrder(new FileSizeComparator(
                            currentDirView.getText().toString())));
                    Collections.sort(dirs, new CaseInsensitiveComparator());
                    sortedFiles.addAll(fileList);
                    sortedFiles.addAll(dirs);
                }
                break;
        }
        return sortedFiles;
    }

    /**
     * The progress dialog is closed first so the result is not hidden behind it; an exception from
     * show is ignored.
     */
    private void showStatusDialog(String title, String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        statusDialog.setTitle(title);
        statusDialog.setMessage(message);
        try {
            statusDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The parameter shadows the field of the same name; the message names the root the user should
     * pick in the tree picker.
     */
    private void showSdCardPermissionDialog(String mountRoot) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        selectDialog.setTitle("No SD card permission");
        selectDialog.setMessage(MessageFormat.format("Please select the root directory SDCARD ({0}) of external SD card to grant write permission for SDelete.", mountRoot));
        selectDialog.show();
    }

    private void showErrorDialog(String title, String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        try {
            errorDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the directory and lists its entries. Hidden entries are included only when
     * Prefs.shouldDeleteHiddenFiles is on. If listFiles returns null, as for a directory that
     * cannot be read, the list becomes empty. An empty or null path changes nothing.
     */
    private void listDirectory(String path) {
        if (path == null || path.equals("")) {
            return;
        }
        // The shown path always ends with a separator. isAtStorageRoot compares against root plus
        // separator, and openDirectory appends an entry name directly to this text.
        if (path.endsWith(File.separator)) {
            currentDirView.setText(path);
        } else {
            currentDirView.setText(path + File.separator);
        }
        List<String> dirs = new ArrayList<>();
        List<String> fileList = new ArrayList<>();
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File currentFile : files) {
                if (!currentFile.isHidden()) {
                    if (currentFile.isDirectory())
                        dirs.add(currentFile.getName() + File.separator);
                    else
                        fileList.add(currentFile.getName());
                } else {
                    if (Prefs.shouldDeleteHiddenFiles(this)) {
                        if (currentFile.isDirectory())
                            dirs.add(currentFile.getName() + File.separator);
                        else
                            fileList.add(currentFile.getName());
                    }
                }
            }
        }
        fileAdapter.setFileNames(sortFiles(dirs, fileList));
        // Scrolls back to the top so a new directory does not open at the old scroll position.
        contentsList.setSelection(0);
    }

    /**
     * A null intent or MAIN plus LAUNCHER counts as a launcher start; the result is also stored in
     * launchedFromLauncher.
     */
    private boolean isLauncherIntent(Intent intent) {
        boolean launchedFromLauncher = false;
        if (intent == null)
            launchedFromLauncher = true;
        else if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                Intent.ACTION_MAIN.equals(intent.getAction())) {
            launchedFromLauncher = true;
        }
        this.launchedFromLauncher = launchedFromLauncher;
        return launchedFromLauncher;
    }

    /**
     * Only SEND and SEND_MULTIPLE with a MIME type are handled; any other intent is ignored
     * without a message.
     */
    private void handleShareIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            handleSingleStream(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            handleMultipleStreams(intent);
        }
    }

    /**
     * The message is the file names joined by newlines. Their count comes from split, which drops
     * trailing empty strings, so "a.txt\nb.txt\n" counts 2. The confirm text and title follow the
     * quick deletion preference and name the deletion method's label.
     */
    private void confirmDeletion(String message) {
        String[] fileNames = message.split("\n");
        int fileCount = fileNames.length;
        String deletionMethodName = Prefs.getDeletionMethod(this).getLabel();
        boolean isQuickDeletion = Prefs.isQuickDeletion(this);
        if (isQuickDeletion) {
            confirmDialog.setTitle("Secure deletion");
            confirmDialog.setMessage(MessageFormat.format("Files once deleted CANNOT be recovered later. Do you want to securely delete {0} file(s)?\n\n{1}\n\nStandard: {2}",
                    fileCount, message, deletionMethodName));
        } else {
            confirmDialog.setTitle("Scrap file contents");
            confirmDialog.setMessage(MessageFormat.format("Do you want to scrap the contents of {0} file(s)?\n\n{1}\n\nStandard: {2}",
                    fileCount, message, deletionMethodName));
        }
        confirmDialog.show();
    }

    /**
     * Replaces the whole selection with the one shared file when its URI maps to a path; otherwise
     * only a toast is shown.
     */
    private void handleSingleStream(Intent intent) {
        Uri streamData = (Uri) intent
                .getParcelableExtra(Intent.EXTRA_STREAM);
        boolean unknownError = false;
        if (streamData != null) {
            String path = FileUtils.getPathFromUri(this, streamData);
            if (path == null || path.equals("")) {
                unknownError = true;
            } else {
                this.selectedPaths.clear();
                this.selectedPaths.add(path);
                File file = new File(path);
                confirmDeletion(file.getName());
            }
        } else {
            unknownError = true;
        }
        if (unknownError) {
            Toast.makeText(this, "Unsupported data received. \nPlease select file(s) in SDelete", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops at the first null or unresolvable URI; a null list returns without any message.
     */
    private void handleMultipleStreams(Intent intent) {
        ArrayList<Uri> streamDataList = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streamDataList == null)
            return;
        boolean unknownError = false;
        this.selectedPaths.clear();
        StringBuilder nameBuilder = new StringBuilder();
        for (Uri currentData : streamDataList) {
            if (currentData != null) {
                String path = FileUtils.getPathFromUri(this, currentData);
                if (path == null || path.equals("")) {
                    unknownError = true;
                    break;
                } else {
                    this.selectedPaths.add(path);
                    File file = new File(path);
                    nameBuilder.append(file.getName());
                    nameBuilder.append("\n");
                }
            } else {
                unknownError = true;
                break;
            }
        }
        if (unknownError) {
            Toast.makeText(this, "Unsupported data received. \nPlease select file(s) in SDelete", Toast.LENGTH_LONG).show();
        }
        // files collected before an unsupported entry are still offered for deletion
        if (this.selectedPaths.size() > 0) {
            confirmDeletion(nameBuilder.toString());
        }
    }

    /**
     * Two steps: a free text hint about long press, then a circle around the delete button, with a
     * 500 ms delay between items.
     */
    private void showShowcase() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "Showcase");
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setDismissText("NEXT")
                .setTitleText("\n\nSelecting files..")
                .setContentText("Long press on a file or folder to select it.\n")
                .setDismissOnTouch(true)
                .withoutShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(deleteButton)
                .setDismissText("GOT IT")
                .setDismissOnTouch(true)
                .setTitleText("You can also..")
                .setContentText("Click on the delete icon to start selection.\n")
                .withCircleShape()
                .build());
        sequence.start();
    }

    /**
     * The banner is made visible only after an ad loads; a failed load leaves the view as it was.
     */
    private void loadAd() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    /**
     * Builds the views, dialogs and notification builder that almost every other method uses, so
     * it must run before any listing, dialog or notification call.
     */
    private void initViews() {
        ArrayList<String> demoList = new ArrayList<>();
        fileAdapter = new FileListAdapter(this, demoList);
        currentDirView = (TextView) findViewById(R.id.currDirTV);
        contentsList = (ListView) findViewById(R.id.dirContentsLV);
        storageSpinner = (Spinner) findViewById(R.id.storageTypeSpinner);
        progressDialog = new WipeProgressDialog(this);
        statusDialog = new StatusAlertDialog(this);
        errorDialog = new StatusAlertDialog(this, true);
        confirmDialog = new OrangeAlertDialog(this);
        // Order matters here: selection mode ends, progress is shown, directories are expanded
        // into expandedPaths, and only then does prepareDeletion read expandedPaths and
        // currentDirView.
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fileAdapter.finishSelection();
                showAnalyzingProgress();
                expandedPaths = FileUtils.expandDirectories(selectedPaths);
                prepareDeletion();
            }
        });
        final PermissionHelpDialog helpDialog = new PermissionHelpDialog(this);
        // Not cancelable, so the user must choose Select, Cancel or Help; Help opens the help
        // dialog without closing this one.
        selectDialog = new android.app.AlertDialog.Builder(this)
                .setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDocumentTree();
                    }
                }).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectDialog.dismiss();
                    }
                })
                .setNeutralButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        helpDialog.show();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info).create();
        // Switching volume leaves selection mode and lists the root path mapped to the chosen
        // label.
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fileAdapter.finishSelection();
                Object selValue = parent.getItemAtPosition(position);
                if (selValue != null) {
                    String selStr = selValue.toString();
                    String currStoragePath = storageMap.get(selStr).toString();
                    listDirectory(currStoragePath);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        contentsList.setAdapter(fileAdapter);
        contentsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        homeButton = (ImageView) findViewById(R.id.homeBtn);
        // Returns to the root of the selected volume unless it is already shown, and counts taps
        // for the hidden device details.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAtStorageRoot()) {
                    Object selValue = storageSpinner.getSelectedItem();
                    if (selValue != null) {
                        String selStr = selValue.toString();
                        String currStoragePath = storageMap.get(selStr).toString();
                        listDirectory(currStoragePath);
                    }
                }
                // five taps within about three seconds show the device details
                homeTapCount++;
                if (homeThread == null || !homeThread.isAlive()) {
                    homeThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (short i = 0; i < 3; i = (short) (i + 1)) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                            homeTapCount = 0;
                        }
                    });
                    homeThread.start();
                } else {
                    if (homeTapCount == 5) {
                        showDeviceDetails();
                        homeTapCount = 0;
                        homeThread = null;
                    }
                }
            }
        });
        upButton = (ImageView) findViewById(R.id.upBtn);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At "/" there is no parent, so the button does nothing.
                if (!isFilesystemRoot()) {
                    goUp();
                }
            }
        });
        deleteButton = (ImageView) findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileAdapter.startSelection(null);
            }
        });
        // Tapping the notification reopens this activity; with CLEAR_TOP and SINGLE_TOP an
        // existing instance on top receives onNewIntent instead of being recreated.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setAutoCancel(true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        MenuHelper.setLastActivity(this, null);
    }

    /**
     * Opens the system folder picker with request code 2, which onActivityResult matches. Only
     * local roots are offered, and the grant is requested as persistable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openDocumentTree() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(i, 2);
    }

    /**
     * Collects platform, model, storage environment variables and mount points into the status
     * dialog; a missing variable prints as an empty line.
     */
    private void showDeviceDetails() {
        StringBuilder details = new StringBuilder();
        details.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
        details.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        details.append("Model: ").append(Build.MODEL).append("\n");
        details.append("Primary External Storage:\n").append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("\n");
        String externalStorageVariable = System.getenv("EXTERNAL_STORAGE");
        if (externalStorageVariable == null)
            externalStorageVariable = "";
        String secondaryStorageVariable = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorageVariable == null)
            secondaryStorageVariable = "";
        details.append("External Storage:\n").append(externalStorageVariable).append("\n");
        details.append("Secondary Storage:\n").append(secondaryStorageVariable).append("\n");
        details.append("Mount Points:\n");
        for (String mountPoint : StorageUtils.readMountPoints()) {
            details.append(mountPoint);
            details.append("\n");
        }
        showStatusDialog("Device Details", details.toString());
    }

    /**
     * The parent's absolute path has no trailing separator; listDirectory adds it back.
     */
    private void goUp() {
        final File currentDir = new File(currentDirView.getText().toString());
        if (currentDir != null && currentDir.getParentFile() != null) {
            File parentDir = currentDir.getParentFile();
            listDirectory(parentDir.getAbsolutePath());
        }
    }

    /**
     * True when the shown directory is the selected volume root. Example: root "/storage/sdcard1"
     * plus separator equals the shown "/storage/sdcard1/". With no spinner selection it counts as
     * the root.
     */
    private boolean isAtStorageRoot() {
        boolean isAtRoot;
        Object selValue = storageSpinner.getSelectedItem();
        if (selValue != null) {
            String selStr = selValue.toString();
            String currStoragePath = storageMap.get(selStr).toString();
            isAtRoot = (currStoragePath + File.separator).equals(currentDirView.getText().toString());
        } else {
            isAtRoot = true;
        }
        return isAtRoot;
    }

    /**
     * Only a path without a parent, such as "/", counts.
     */
    private boolean isFilesystemRoot() {
        boolean isAtRoot;
        File currentDir = new File(currentDirView.getText().toString());
        isAtRoot = currentDir.getParent() == null;
        return isAtRoot;
    }

    /**
     * Without write permission the header is hidden and the permission is requested with code 1,
     * answered in onRequestPermissionsResult. The method then returns false, so onCreate skips
     * loading volumes.
     */
    private boolean checkStoragePermission() {
        boolean hasPermission = true;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
            headerLayout.setVisibility(View.INVISIBLE);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Does nothing when no volumes were found; otherwise the spinner is filled from the map keys
     * and the root of the selected label is listed.
     */
    private void populateStorageSpinner() {
        if (storageMap.size() == 0)
            return;
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, storageMap.keyList());
        storageSpinner.setAdapter(spinnerArrayAdapter);
        Object selValue = storageSpinner.getSelectedItem();
        String selStr = selValue.toString();
        String currStoragePath = storageMap.get(selStr).toString();
        listDirectory(currStoragePath);
    }

    /**
     * On API 21 and later, finds the mount root from the shown directory, or for a shared
     * selection from the first expanded path, falling back to the shown directory. A non-removable
     * or writable root shreds directly. A removable, unwritable root needs a document tree: with
     * no persisted grants the user is asked to pick one, otherwise resolveDocumentFiles matches
     * the paths. Older versions always shred directly.
     */
    private void prepareDeletion() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String rootPath = "";
            if (launchedFromLauncher) {
                rootPath = StorageUtils.getMountRootPath(currentDirView.getText().toString());
            } else {
                if (expandedPaths.size() > 0)
                    rootPath = StorageUtils.getMountRootPath(expandedPaths.get(0));
                else
                    rootPath = StorageUtils.getMountRootPath(currentDirView.getText().toString());
            }
            File mountRootDir;
            if (rootPath != null && !rootPath.equals("")) {
                mountRootDir = new File(rootPath);
            } else
                mountRootDir = new File(currentDirView.getText().toString());
            mountRoot = mountRootDir.getAbsolutePath();
            boolean isExternal = false;
            // isExternalStorageRemovable throws IllegalArgumentException for a path that is not a
            // storage volume; that case is treated as not removable.
            try {
                isExternal = Environment.isExternalStorageRemovable(mountRootDir);
            } catch (IllegalArgumentException e) {
            }
            if (isExternal) {
                if (!FileUtils.canWriteDirectory(mountRootDir)) {
                    List<Uri> persistableUris = FileUtils.getPersistedUris(this);
                    if (persistableUris.size() == 0)
                        showSdCardPermissionDialog(mountRoot);
                    else {
                        resolveDocumentFiles();
                    }
                } else {
                    startShredding();
                }
            } else {
                startShredding();
            }
        } else {
            startShredding();
        }
    }

    /**
     * Called with the task's result. The current directory is listed again so deleted entries
     * vanish, then the selection is cleared and a status or error dialog is shown. The
     * notification is updated without its progress bar, and the throttle is reset so the next run
     * posts its first progress at once.
     */
    public void onShredComplete(ShredException result, boolean isWipedFile) {
        boolean isFailed = result.isFailed();
        listDirectory(currentDirView.getText().toString());
        String title = "", message = "";
        if (!isFailed) {
            boolean isQuickDeletion = Prefs.isQuickDeletion(this);
            if (isQuickDeletion) {
                title = "Secure deletion";
                // The Gallery hint is shown only when the task reports that a wiped file was
                // involved.
                if (isWipedFile)
                    message = "Your files are deleted securely.\n\nPlease clear the Gallery cache data to remove the thumbnails cached in Gallery.";
                else
                    message = "Your files are deleted securely.\n\nThese files cannot be recovered.";
                notificationBuilder.setContentText("Secure deletion completed.");
            } else {
                title = "Scrapping file contents";
                message = "Your file contents are scrapped.\n\nThese contents cannot be viewed.";
                notificationBuilder.setContentText("Scrapping file contents completed.");
            }
        } else {
            boolean isQuickDeletion = Prefs.isQuickDeletion(this);
            if (isQuickDeletion) {
                title = "Secure deletion";
                notificationBuilder.setContentText("Secure deletion failed.");
            } else {
                title = "Scrapping file contents";
                notificationBuilder.setContentText("Scrapping file contents failed.");
            }
            // On failure, the message joins the exception's title and message with a blank line.
            message = result.getTitle() + "\n\n" + result.getMessage();
        }
        this.selectedPaths.clear();
        if (!isFailed) {
            showStatusDialog(title, message);
        } else {
            showErrorDialog(title, message);
        }
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify(0, notificationBuilder.build());
        elapsedSinceUpdate = 501;
    }

    /**
     * Only names that end with a separator, which listDirectory gives to folders, are opened, and
     * they are appended to the shown directory text.
     */
    public void openDirectory(String filePath) {
        if (filePath != null && filePath.endsWith(File.separator))
            listDirectory(currentDirView.getText() + filePath);
    }

    /**
     * Expects params as current index, total count, current item text and percent, where the
     * percent must be an Integer for the int cast. The dialog text changes on every call, but the
     * notification is throttled. Example: posted at t=0, a call at 300 ms stores 300, a call at
     * 600 ms stores 600 without posting, and the following call posts.
     */
    public void onShredProgress(Object... params) {
        boolean isQuickDeletion = Prefs.isQuickDeletion(this);
        if (isQuickDeletion) {
            progressDialog.setMessage(MessageFormat.format("Deleting {0} out of {1} files.\n{2}\n\nOverall progress: {3}%",
                    params[0], params[1], params[2], params[3]));
        } else {
            progressDialog.setMessage(MessageFormat.format("Scrapping {0} out of {1} files.\n{2}\n\nOverall progress: {3}%",
                    params[0], params[1], params[2], params[3]));
        }
        // the notification is refreshed at most about every 500 ms
        if (elapsedSinceUpdate > 500) {
            notificationBuilder.setProgress(100, (int) params[3], false);
            notificationBuilder.setContentText(String.valueOf(params[2]));
            notificationManager.notify(0, notificationBuilder.build());
            lastUpdateTime = System.currentTimeMillis();
            elapsedSinceUpdate = 0;
        } else elapsedSinceUpdate = System.currentTimeMillis() - lastUpdateTime;
    }

    /**
     * Changes visibility, not the enabled state; INVISIBLE keeps the buttons' space in the layout.
     */
    public void setControlsEnabled(boolean visible) {
        if (visible) {
            homeButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setVisibility(View.INVISIBLE);
            upButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reuses the select dialog with whatever title and message it was last given.
     */
    public void showPermissionDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        selectDialog.show();
    }
    /**
     * Sorts the live selectedPaths in place before listing their names for confirmation; an empty
     * selection only shows a toast.
     */
    public void deleteSelectedFiles() {
        if (selectedPaths.size() > 0) {
            Collections.sort(selectedPaths);
            StringBuilder nameBuilder = new StringBuilder();
            for (String currentPath : selectedPaths) {
                File file = new File(currentPath);
                nameBuilder.append(file.getName());
                nameBuilder.append("\n");
            }
            confirmDeletion(nameBuilder.toString());
        } else {
            Toast.makeText(getApplicationContext(), "Please select a file for deletion.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After listDirectory the text ends with a separator.
     */
    public String getCurrentDirectory() {
        return currentDirView.getText().toString();
    }

    public void refreshFiles() {
        listDirectory(getCurrentDirectory());
    }

    /**
     * Returns the live list that deleteSelectedFiles and the confirm dialog read.
     */
    public ArrayList<String> getSelectedFiles() {
        return selectedPaths;
    }

    /**
     * For request code 2 with a picked tree, the read and write grant is persisted so
     * getPersistedUris reports it later. Then progress is shown and the paths are matched again. A
     * cancelled pick does nothing further.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent resData) {
        super.onActivityResult(reqCode, resCode, resData);
        if (reqCode == 2) {
            if (resCode == Activity.RESULT_OK && resData != null) {
                Uri treeUri = resData.getData();
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                showAnalyzingProgress();
                resolveDocumentFiles();
            }
        }
    }

    /**
     * Inside a volume, back moves up one level. At the root or above, the first press shows a hint
     * and opens a two second window, and a second press within it exits. With no volume selected,
     * back exits at once.
     */
    @Override
    public void onBackPressed() {
        Object selValue = storageSpinner.getSelectedItem();
        if (selValue != null) {
            String selStr = selValue.toString();
            String currStoragePath = storageMap.get(selStr).toString() + File.separator;
            if (currentDirView.getText().length() <= currStoragePath.length()) {
                if (backThread == null || !backThread.isAlive()) {
                    Toast.makeText(this, "Tap back button again to exit", Toast.LENGTH_SHORT).show();
                    backThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ie) {
                            }
                        }
                    });
                    backThread.start();
                } else {
                    super.onBackPressed();
                }
            } else {
                goUp();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Views come first because the permission check and error dialogs use them. Volumes are loaded
     * only once write permission is held. A share intent is handled right away, while a launcher
     * start shows the showcase.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        loadAd();
        boolean hasPermission = checkStoragePermission();
        if (hasPermission) {
            try {
                storageMap = StorageUtils.getStorageVolumes(this);
                populateStorageSpinner();
                if (!isLauncherIntent(getIntent())) {
                    handleShareIntent(getIntent());
                } else {
                    showShowcase();
                }
            } catch (DetailedException de) {
                showErrorDialog(de.getTitle(), de.getDetail());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // The delete item stays hidden in the action bar on this screen.
        MenuHelper.setMenuItemVisible(menu, R.id.action_deleteFiles, false);
        return true;
    }

    /**
     * While the progress dialog is showing, a new share intent is refused with a toast. A launcher
     * intent instead starts the activity that onPause last recorded, unless that is this class.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isLauncherIntent(intent)) {
            if (!progressDialog.isShowing())
                handleShareIntent(intent);
            else
                Toast.makeText(this, "Shredding is in progress.", Toast.LENGTH_LONG).show();
        } else {
            Class<?> lastActivityClass = MenuHelper.getLastActivity(this);
            if (lastActivityClass != null) {
                if (!lastActivityClass.equals(this.getClass())) {
                    Intent lastActivity = new Intent(this, lastActivityClass);
                    startActivity(lastActivity);
                }
            }
        }
    }

    /**
     * Items MenuHelper does not handle fall back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = MenuHelper.handleMenuItem(item, this);
        if (!handled)
            return super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Records this class as the last activity so a later launcher intent can return here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MenuHelper.setLastActivity(this, this.getClass().getName());
    }

    /**
     * Request code 1 comes from checkStoragePermission; a grant recreates the activity so onCreate
     * runs again with permission held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    showErrorDialog("Storage access problem!", "Storage permission is not granted.\n\nPlease provide storage permission in Android settings and restart the app.");
                }
                return;
            }
        }
    }

    /**
     * Lists the shown directory again so changes made while paused appear; before any directory is
     * shown the text is empty and listDirectory returns at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listDirectory(currentDirView.getText().toString());
    }
}
