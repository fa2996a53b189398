/*
 * Lets the user pick a storage volume, shows its used and free space, and after two confirmation
 * dialogs starts a FreeSpaceTask on it while a progress dialog and a notification report progress.
 * On Lollipop and later, a removable volume the app cannot write to directly is wiped through a
 * persisted document tree grant. The persisted tree URIs are searched for one matching the volume.
 * If none matches, the user is asked to pick the card root in the system tree picker, whose result
 * returns in onActivityResult and repeats the search. onWipeProgress and onWipeResult are the
 * public methods that put a wipe's progress and outcome on screen.
 */
package com.Sd.Card.Eraser.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.collection.StoragePathMap;
import com.Sd.Card.Eraser.dialog.OrangeAlertDialog;
import com.Sd.Card.Eraser.dialog.PermissionHelpDialog;
import com.Sd.Card.Eraser.dialog.StatusAlertDialog;
import com.Sd.Card.Eraser.dialog.WipeProgressDialog;
import com.Sd.Card.Eraser.exception.DetailedException;
import com.Sd.Card.Eraser.menu.FileUtils;
import com.Sd.Card.Eraser.menu.MenuHelper;
import com.Sd.Card.Eraser.menu.StorageUtils;
import com.Sd.Card.Eraser.shred.FreeSpaceTask;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public class DeleteFreeSpaceActivity extends AppCompatActivity {
    private Spinner storageSpinner;
    private TextView usedSpaceText, availableSpaceText;
    private ProgressBar storageProgressBar;
    private Button wipeButton;
    private StatusAlertDialog errorDialog, infoDialog;
    private OrangeAlertDialog secureWipeWarningDialog, secureWipeConfirmDialog;
    private AlertDialog noPermissionDialog;

    /**
     * Created first in initViews, because showError, showInfo and showNoPermission all check it
     * before showing their own dialogs.
     */
    private WipeProgressDialog progressDialog;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Maps each spinner label to its storage path; loadStorages replaces it, and its key list is
     * what the spinner shows.
     */
    private StoragePathMap<String, String> storagePaths = new StoragePathMap<>();

    /**
     * lastNotifyTime and notifyElapsed throttle notification updates in onWipeProgress; starting
     * notifyElapsed above 500 makes the first progress report post a notification at once.
     */
    private long lastNotifyTime = 0;
    private long notifyElapsed = 501;

    /**
     * Variant of wipeFreeSpace for volumes reached through a granted tree: the task gets the tree
     * root where wipeFreeSpace passes a File.
     */
    private void startWipe(String storagePath, DocumentFile treeRoot) {
        showProgress();
        new FreeSpaceTask(this).execute(storagePath, treeRoot);
    }

    /**
     * Closes any running progress dialog and asks for the card root; the dialog's Select button
     * starts openDocumentTree, Help shows the help dialog.
     */
    private void showNoPermission(String storagePath) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        noPermissionDialog.setTitle("No SD card permission");
        String text = "Please select the root directory SDCARD ({0}) of external SD card to grant write permission for SDelete.";
        noPermissionDialog.setMessage(MessageFormat.format(text, storagePath));
        noPermissionDialog.show();
    }

    /**
     * Wipes through the first granted tree that matches the volume, or falls back to asking for
     * permission when none does.
     */
    private void wipeWithTreeUris(String storagePath, List<Uri> treeUris) {
        DocumentFile documentFile = this.findDocumentFile(storagePath, treeUris);
        if (documentFile != null) {
            this.startWipe(storagePath, documentFile);
        } else {
            this.showNoPermission(storagePath);
        }
    }

    // Picks the granted tree whose path matches the storage directory name
    private DocumentFile findDocumentFile(String storagePath, List<Uri> treeUris) {
        // The part of the tree URI path before ':' must end with the directory name, the volume
        // id, e.g. "/tree/ABCD" for "/storage/ABCD", and the part after ':' must be a prefix of
        // that name, e.g. "/tree/ABCD:Music" gives "Music". If nothing follows ':', the prefix is
        // empty and matches the volume's root. The first match wins.
        Iterator<Uri> iterator = treeUris.iterator();

        while (iterator.hasNext()) {
            Uri uri = iterator.next();
            File file = new File(storagePath);
            String name = file.getName();
            String[] storageArr = uri.getPath().split(":");
            String storageName = "";
            // A tree path with no ':', or nothing after it such as "/tree/ABCD:", splits into one
            // element, so storageName stays empty.
            if (storageArr.length > 1) {
                storageName = storageArr[1];
            }
            if (storageArr[0].endsWith(File.separator + name) && name.startsWith(storageName)) {
                return DocumentFile.fromTreeUri(this, uri);
            }
        }

        return null;
    }

    /**
     * Chooses how to reach the volume: before Lollipop, for non-removable volumes, and for
     * removable ones that are directly writable, the wipe uses plain File access; otherwise it
     * needs a persisted tree grant.
     */
    private void wipeStorage(String storagePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean removable = false;
            File f = new File(storagePath);
            try {
                // This call throws IllegalArgumentException when the path is not a storage device;
                // that case is treated as not removable and so falls through to a direct File
                // wipe.
                removable = Environment.isExternalStorageRemovable(f);
            } catch (IllegalArgumentException e) {

            }
            if (removable) {
                if (!FileUtils.canWriteDirectory(f)) {
                    List<Uri> treeUris = FileUtils.getPersistedUris(this);
                    // With no grants at all there is nothing to match, so the permission prompt is
                    // shown straight away.
                    if (treeUris.size() == 0) {
                        showNoPermission(storagePath);
                    } else {
                        wipeWithTreeUris(storagePath, treeUris);
                    }
                } else {
                    wipeFreeSpace(storagePath);
                }
            } else {
                wipeFreeSpace(storagePath);
            }
        } else {
            wipeFreeSpace(storagePath);
        }
    }

    /**
     * Direct variant: the task receives the path and a File for the same location.
     */
    private void wipeFreeSpace(String storagePath) {
        showProgress();
        new FreeSpaceTask(this).execute(storagePath, new File(storagePath));
    }

    /**
     * Builds views and dialogs in an order that matters: progressDialog and errorDialog must exist
     * before loadStorages, because a load failure reports through showError, which uses both.
     */
    private void initViews() {
        progressDialog = new WipeProgressDialog(this);
        storageSpinner = (Spinner) findViewById(R.id.storageSpinner);

        usedSpaceText = (TextView) findViewById(R.id.usedSpaceTV);
        availableSpaceText = (TextView) findViewById(R.id.availableSpaceTV);
        storageProgressBar = (ProgressBar) findViewById(R.id.storageProgressBar);
        Drawable drawable = getResources().getDrawable(R.drawable.storage_progressbar);
        storageProgressBar.setProgressDrawable(drawable);
        wipeButton = (Button) findViewById(R.id.wipeFreeSpaceBtn);

        // true selects the red alert style for errors; infoDialog gets the blue info style.
        errorDialog = new StatusAlertDialog(this, true);
        infoDialog = new StatusAlertDialog(this);

        loadStorages();
        updateSpaceInfo();

        // Keeps the space figures in step with whichever volume is selected.
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateSpaceInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The wipe takes three steps: the wipe button shows the confirm dialog, its Yes shows this
        // warning, and only its Continue calls wipeSelected. Each dialog's No button comes from
        // OrangeAlertDialog.
        secureWipeWarningDialog = new OrangeAlertDialog(this);
        secureWipeWarningDialog.setTitle("Secure wipe");
        secureWipeWarningDialog.setMessage("This operation will take more time. Please close all apps and continue.");
        secureWipeWarningDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                wipeSelected();
            }
        });

        secureWipeConfirmDialog = new OrangeAlertDialog(this);
        secureWipeConfirmDialog.setTitle("Secure wipe");
        secureWipeConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                secureWipeWarningDialog.show();
            }
        });

        wipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a volume selected, the confirm message is rebuilt with its current free
                // space and path; with none, the dialog still opens with whatever message it last
                // held.
                Object selectedStorage = storageSpinner.getSelectedItem();
                if (selectedStorage != null) {
                    String storagePath = storagePaths.get(selectedStorage);
                    File f = new File(storagePath);
                    String freeSpace = FileUtils.formatSizePrecise(f.getFreeSpace());
                    secureWipeConfirmDialog.setMessage(MessageFormat.format("Do you want to securely wipe your free space of size {0}?\n\nStorage: {1}",freeSpace,storagePath));
                }
                secureWipeConfirmDialog.show();
            }
        });
        // Its OK button calls showPermissionDialog, which brings the permission prompt back after
        // the help is read.
        final PermissionHelpDialog permissionHelpDialog = new PermissionHelpDialog(this);
        // Not cancelable, so it closes only through its buttons; each button also dismisses it as
        // AlertDialog buttons do by default.
        noPermissionDialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDocumentTree();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noPermissionDialog.dismiss();
                    }
                }).setNeutralButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        permissionHelpDialog.show();
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).create();
    }

    /**
     * Opens the system directory picker; request code 2 is the value onActivityResult checks, and
     * EXTRA_LOCAL_ONLY limits the choice to data on the device.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 2);
    }


    /**
     * Does nothing when the spinner is empty.
     */
    private void wipeSelected() {
        Object selectedStorage = storageSpinner.getSelectedItem();
        if (selectedStorage != null) {
            String storagePath = storagePaths.get(selectedStorage);
            wipeStorage(storagePath);
        }
    }

    /**
     * On a DetailedException the previous map and adapter stay in place and the error dialog shows
     * the exception's title and detail.
     */
    private void loadStorages() {
        try {
            storagePaths = StorageUtils.getStorageVolumes(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_freespace_layout, storagePaths.keyList());
            storageSpinner.setAdapter(spinnerArrayAdapter);
        } catch (DetailedException e) {
            showError(e.getTitle(), e.getDetail());
        }
    }

    /**
     * percent is used over total as a float, e.g. 64 GB total with 16 GB free gives 48 GB used and
     * 75. A volume reporting zero total space divides 0 by 0 into NaN, which the int cast turns
     * into 0.
     */
    private void updateSpaceInfo() {
        Object selectedStorage = storageSpinner.getSelectedItem();
        if (selectedStorage != null) {
            File file = new File(storagePaths.get(selectedStorage));
            long totalSpace = file.getTotalSpace();
            long freeSpace = file.getFreeSpace();
            long usedSpace = totalSpace - freeSpace;
            final int percent = (int) (usedSpace * 100.0f / totalSpace);
            availableSpaceText.setText(FileUtils.formatSizePrecise(freeSpace));
            usedSpaceText.setText(FileUtils.formatSizePrecise(usedSpace));
            // The progress bar value is set from a Runnable posted to this thread's looper, so it
            // is applied after the current message finishes rather than in place.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    storageProgressBar.setProgress(percent);
                }
            });
        }

    }

    /**
     * Any exception from show is ignored so the notification below is still posted. Notification
     * id 0 is shared with onWipeProgress and onWipeResult, so all of them update one entry.
     */
    private void showProgress() {
        progressDialog.setTitle("Securely wiping free space");
        progressDialog.setMessage("Analyzing storage..");
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
        notificationBuilder.setContentTitle("Wiping free space");
        notificationBuilder.setContentText("Securely wiping free space. Appreciate your patience");
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * The ad view is made visible only once an ad has loaded; a failed load leaves its visibility
     * as the layout set it.
     */
    private void initAds() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * One builder is kept and reused for every update, starting as a determinate bar at 0 of 100.
     * Tapping the notification returns to this activity, and CLEAR_TOP with SINGLE_TOP reuse an
     * existing instance instead of stacking another.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setAutoCancel(true);
        Intent intent = new Intent(this, DeleteFreeSpaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    /**
     * null means success and a DetailedException means failure; any other non-null result only
     * refreshes the space figures and clears the notification's progress bar.
     */
    public void onWipeResult(Object result) {
        updateSpaceInfo();
        if (result != null) {
            if (result instanceof DetailedException) {
                DetailedException exception = (DetailedException) result;
                showError(exception.getTitle(), exception.getDetail());
                notificationBuilder.setContentText("Wiping free space failed.");
            }
        } else {
            showInfo("Secure wipe", "Your free space is now securely wiped. Files deleted cannot be recovered.\n\nThanks for being patient.");
            notificationBuilder.setContentText("Your free space is now securely wiped.");
        }
        // A zero maximum removes the progress bar from the notification, leaving only the text.
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify(0, notificationBuilder.build());
    }

    public void showError(String title, String detail) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        errorDialog.setTitle(title);
        errorDialog.setMessage(detail);
        try {
            errorDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * values[0] is taken as the starting amount and values[1] as what remains, e.g. 1000 and 250
     * give 750 wiped and 75%.
     */
    public void onWipeProgress(Long[] values) {
        long wipedSpace = values[0] - values[1];
        String wipedSpaceSize = FileUtils.formatSizePrecise(wipedSpace);
        long temp = wipedSpace * 100;
        int wipePercent = 0;
        try {
            // Both operands are longs, so the division is already rounded down; a zero values[0]
            // throws ArithmeticException, caught here, which leaves the percent at 0.
            wipePercent = (int) Math.floor(temp / values[0]);
        } catch (Exception e) {

        }
        String message = "Wiped space: {0}\nOverall progress: {1}%\n\nAppreciate your patience.";
        progressDialog.setMessage(MessageFormat.format(message, wipedSpaceSize, wipePercent));
        // Throttle notification updates to roughly every 500 ms
        if (notifyElapsed > 500) {
            notificationBuilder.setProgress(100, wipePercent, false);
            notificationManager.notify(0, notificationBuilder.build());
            lastNotifyTime = System.currentTimeMillis();
            notifyElapsed = 0;
        } else {
            // notifyElapsed is refreshed only on calls that skip the notification, so the first
            // call after 500 ms have passed is the one that posts.
            notifyElapsed = System.currentTimeMillis() - lastNotifyTime;
        }
    }

    /**
     * Replaces the progress dialog with the info dialog, e.g. the success message from
     * onWipeResult.
     */
    public void showInfo(String title, String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        infoDialog.setTitle(title);
        infoDialog.setMessage(message);
        try {
            infoDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * PermissionHelpDialog's OK button calls this to bring the permission prompt back.
     */
    public void showPermissionDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        noPermissionDialog.show();
    }

    /**
     * Takes a persistable read and write grant on the chosen tree so it stays valid across
     * restarts, then retries matching the selected volume against all persisted grants. With no
     * volume selected, the path passed on is empty.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri treeUri = data.getData();
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            String storagePath = "";
            Object selectedStorage = storageSpinner.getSelectedItem();
            if (selectedStorage != null) {
                storagePath = storagePaths.get(selectedStorage);
            }
            List<Uri> treeUris = FileUtils.getPersistedUris(this);
            wipeWithTreeUris(storagePath, treeUris);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_free_space);

        initViews();
        initNotification();
        initAds();
    }

    /**
     * This screen hides its own free-space entry and the sort entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuHelper.setMenuItemVisible(menu, R.id.action_deleteFreeSpace, false);
        MenuHelper.setMenuItemVisible(menu, R.id.action_sortFiles, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Falls back to the default handling when MenuHelper does not handle the item.
        boolean result = MenuHelper.handleMenuItem(item, this);
        return !result ? super.onOptionsItemSelected(item) : result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records this screen as the last one shown, as the other activities do.
        MenuHelper.setLastActivity(this, getClass().getName());
    }
}
