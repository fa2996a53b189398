/*
 * Backs a list view of the current directory's entries, drawing each row with an icon, a size or
 * item count, and a date, and loading image and video thumbnails on a shared thread pool into a
 * path-keyed cache. When checkboxes are hidden, a tap opens a directory through the activity, or
 * opens a file only after a second tap on the same file within two seconds. A long press starts an
 * action mode that shows checkboxes and edits the activity's set of selected full paths, which the
 * delete and select-all menu items act on. Ending the action mode hides the checkboxes and
 * re-enables the activity's controls. Names ending in the file separator are treated as
 * directories.
 */
package com.Sd.Card.Eraser.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Sd.Card.Eraser.R;
import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.menu.BitmapUtils;
import com.Sd.Card.Eraser.menu.FileUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.Sd.Card.Eraser.config.StorageConfig.highlightColor;

public class FileListAdapter extends BaseAdapter {

    /**
     * Pool sizes follow the CPU count: with 4 cores there are 5 core threads and at most 9.
     * Threads above the core count idle out after 1 second. All adapter instances share the pool
     * because it is static.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;
    /**
     * This queue holds at most 128 tasks. When it is full and all threads are busy,
     * DiscardOldestPolicy drops the oldest queued thumbnail task. That row keeps its placeholder
     * until it is drawn again.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
    private static final Executor threadPool = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            1,
            TimeUnit.SECONDS,
            workQueue,
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * Static, and reassigned by each constructor. ThumbnailTask draws it over video frames.
     */
    private static Bitmap overlayBitmap;

    private final MainActivity activity;
    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast;
    private ArrayList<String> fileNames;
    /**
     * Keyed by full path. It is synchronized because pool threads write to it while the UI thread
     * reads it. setFileNames replaces it wholesale.
     */
    private Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private ActionMode actionMode;
    /**
     * Also serves as the selection-mode flag: every click handler checks for VISIBLE before
     * deciding what a tap does.
     */
    private int checkboxVisibility = View.GONE;
    private boolean allSelected = false;

    /**
     * Stays alive for two seconds after a first tap. pendingFileName records which file that tap
     * was on.
     */
    private Thread clickTimer;
    private String pendingFileName;

    public FileListAdapter(MainActivity activity, ArrayList<String> fileNames) {
        super();

        this.fileNames = fileNames;
        this.activity = activity;

        overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_video_overlay);
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    }

    /**
     * A file opens only when the timer is still alive and the name matches the pending one. Any
     * other tap re-arms the hint and restarts the timer. A null MIME type, or no activity able to
     * handle the view intent, produces the same "no app" toast.
     */
    private void openFile(File file, String mimeType) {
        String fileName = file.getName();
        if (clickTimer == null || !clickTimer.isAlive()) {
            showTapAgainHint(fileName);
            return;
        }

        if (pendingFileName == null || !pendingFileName.equals(fileName)) {
            showTapAgainHint(fileName);
            return;
        }

        if (mimeType == null) {
            toast.setText("No supporting app installed.");
            toast.show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast.setText("No supporting app installed.");
            toast.show();
        }
    }

    private void updateSelection(String fileName, boolean newStatus) {
        setFileSelected(newStatus, fileName);
        updateSubtitle();
    }

    /**
     * fileName is relative to the current directory, so the stored entries are full paths. Adding
     * skips entries already present, so the set holds no duplicates. A null name does nothing.
     */
    private void setFileSelected(boolean newStatus, String fileName) {
        if (fileName == null) {
            return;
        }
        fileName = activity.getCurrentDirectory() + fileName;
        boolean isContained = activity.getSelectedFiles().contains(fileName);
        if (newStatus) {
            if (!isContained) {
                activity.getSelectedFiles().add(fileName);
            }
        } else {
            activity.getSelectedFiles().remove(fileName);
        }
    }

    /**
     * Each call starts a fresh two-second thread. An older thread may still be sleeping, but only
     * the latest one is checked by openFile.
     */
    private void showTapAgainHint(String fileName) {
        this.pendingFileName = fileName;
        toast.setText("Tap again to view the file.");
        toast.show();
        clickTimer = null;
        // A second tap on the same file while this thread is alive opens it
        clickTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        });
        clickTimer.start();
    }

    /**
     * This runs only in selection mode, and each call flips between all and none. For example, in
     * directory "/sd/" with names "a.jpg" and "b/", the set becomes "/sd/a.jpg" and "/sd/b/".
     * notifyDataSetChanged then redraws every checkbox from the set.
     */
    private void selectAll() {
        if (checkboxVisibility == View.VISIBLE) {
            allSelected = !allSelected;
            if (allSelected) {
                activity.getSelectedFiles().clear();
                for (String fileName : fileNames) {
                    activity.getSelectedFiles().add(activity.getCurrentDirectory() + fileName);
                }
            } else {
                activity.getSelectedFiles().clear();
            }
            updateSubtitle();
            notifyDataSetChanged();
        }
    }

    /**
     * Expects an active action mode; the subtitle shows the size of the activity's selected set.
     */
    private void updateSubtitle() {
        actionMode.setSubtitle(MessageFormat.format("{0} selected", activity.getSelectedFiles().size()));
    }

    /**
     * Called once when a selection starts and once in onDestroyActionMode, which keeps showing and
     * hiding paired.
     */
    private void toggleCheckboxes() {
        if (checkboxVisibility == View.VISIBLE) {
            checkboxVisibility = View.GONE;
        } else {
            checkboxVisibility = View.VISIBLE;
        }
        notifyDataSetChanged();
    }

    /**
     * Finishing the mode also triggers onDestroyActionMode, which hides the checkboxes and clears
     * actionMode.
     */
    public void finishSelection() {
        if (actionMode != null) {
            actionMode.finish();
            activity.setControlsEnabled(true);
        }
    }

    public void setFileNames(ArrayList<String> fileNames) {
        this.fileNames = fileNames;
        // A new cache per listing stops thumbnails from the previous directory from carrying over.
        this.thumbnailCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        notifyDataSetChanged();
    }

    /**
     * If an action mode is already running, a long press ends it and returns false. Otherwise the
     * selection is cleared, the controls are disabled, the set is seeded with the given full path,
     * checkboxes are shown and the action mode starts. The return value is passed back as the
     * long-click handled flag.
     */
    public boolean startSelection(String fileName) {
        boolean newSelectionStarted = false;
        if (actionMode != null) {
            actionMode.finish();
        } else {
            activity.getSelectedFiles().clear();
            activity.setControlsEnabled(false);
            if (fileName != null) {
                activity.getSelectedFiles().add(fileName);
            }
            toggleCheckboxes();
            actionMode = activity.startActionMode(actionCallback);
            if (actionMode != null) {
                actionMode.setTitle("Secure file deletion");
                updateSubtitle();
            }
            allSelected = false;
            newSelectionStarted = true;
        }
        return newSelectionStarted;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the file name.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_row, null);

            holder = new ViewHolder();

            holder.setCheckBox((CheckBox) view.findViewById(R.id.fileSelectedCheckBox));
            holder.setIconView((ImageView) view.findViewById(R.id.listIcon));
            holder.setLayout((RelativeLayout) view.findViewById(R.id.fileLayout));
            holder.setNameView((TextView) view.findViewById(R.id.fileNameTextView));
            holder.setSizeView((TextView) view.findViewById(R.id.fileSizeTextView));
            holder.setDateView((TextView) view.findViewById(R.id.fileLastModifiedTextView));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled row keeps the checked state of its previous file, so it is cleared before
            // this row's own state is applied.
            holder.getCheckBox().setChecked(false);
        }

        String fileName = fileNames.get(i);

        ImageView image = holder.getIconView();
        CheckBox checkBox = holder.getCheckBox();

        // Directory names end with the separator, so their paths do as well.
        String path = activity.getCurrentDirectory() + fileName;
        File file = new File(path);

        TextView sizeTextView, datTextView;
        sizeTextView = holder.getSizeView();
        datTextView = holder.getDateView();

        holder.getNameView().setText(fileName);
        datTextView.setText(FileUtils.formatDateTime(activity, file.lastModified()));

        String mimeType = null;

        if (!fileName.endsWith(File.separator)) { // is file?
            // onPostExecute reads this tag rather than the path its task was started with. A
            // recycled row therefore shows only the thumbnail for the file it currently displays.
            // Setting the tag for every file, media or not, keeps a late task from painting a
            // stale image.
            image.setTag(path); // Very important to set the path for the AsyncTask (DO NOT REMOVE)
            mimeType = FileUtils.getMimeType(path);
            if (mimeType != null) {
                if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                    Bitmap cachedBitmap = thumbnailCache.get(path);
                    // On a cache miss, a tinted placeholder is shown and a task is queued. On a
                    // hit, the bitmap is shown untinted.
                    if (cachedBitmap == null) {
                        image.setImageResource(R.mipmap.ic_file);
                        image.setColorFilter(highlightColor);
                        new ThumbnailTask(image, activity.getCurrentDirectory()).executeOnExecutor(threadPool, path);
                    } else { // Bitmap is cached
                        image.clearColorFilter();
                        image.setImageBitmap(cachedBitmap);
                    }
                } else if (mimeType.startsWith("audio/")) {
                    image.setImageResource(R.drawable.ic_music);
                    image.setColorFilter(highlightColor);
                } else {
                    image.setImageResource(R.mipmap.ic_file);
                    image.setColorFilter(highlightColor);
                }
            } else {
                image.setImageResource(R.mipmap.ic_file);
                image.setColorFilter(highlightColor);
            }
            sizeTextView.setText(FileUtils.formatSizeRounded(file.length()));
        } else { // is dir
            image.setImageResource(R.mipmap.ic_folder);
            image.setColorFilter(highlightColor);
            // File.list() returns null if the path is not a readable directory, which is counted
            // here as 0 items.
            String[] list = file.list();
            long itemCount = list != null ? list.length : 0;
            sizeTextView.setText(itemCount + " items");
        }

        // The listeners below are anonymous classes and can capture only effectively final locals.
        final String finalMimeType = mimeType;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxVisibility == View.VISIBLE) {
                    // Membership is checked by full path, while updateSelection takes the relative
                    // name and adds the directory prefix.
                    boolean newStatus = !activity.getSelectedFiles().contains(path);
                    updateSelection(fileName, newStatus);
                    checkBox.setSelected(newStatus);
                }
            }
        });

        checkBox.setVisibility(checkboxVisibility);
        // Re-syncs the checkbox from the selected set each time the row is drawn. Adding again has
        // no effect, because setFileSelected skips paths already present.
        if (checkboxVisibility == View.VISIBLE) {
            if (activity.getSelectedFiles().contains(path)) {
                checkBox.setChecked(true);
                setFileSelected(true, fileName);
                updateSubtitle();
            } else {
                checkBox.setChecked(false);
            }
        }

        RelativeLayout layout = holder.getLayout();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of precedence: in selection mode a tap only toggles the row; otherwise a
                // directory opens; otherwise the two-tap file open applies.
                if (checkboxVisibility == View.VISIBLE) {
                    boolean newStatus = !activity.getSelectedFiles().contains(path);
                    checkBox.setChecked(newStatus);
                    updateSelection(fileName, newStatus);
                } else if (fileName.endsWith(File.separator)) {
                    activity.openDirectory(fileName);
                } else {
                    openFile(file, finalMimeType);
                }
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the full path, because startSelection adds to the set without prefixing.
                return startSelection(path);
            }
        });
        return view;
    }

    /**
     * Used as a raw AsyncTask: params[0] is the full path. The result goes into the cache rather
     * than being returned, and onPostExecute reads it back from there. Catching Throwable means a
     * failed decode leaves the thumbnail null and the placeholder in place. A null entry reads
     * back as a miss, so the next bind queues another attempt.
     */
    private class ThumbnailTask extends AsyncTask {

        final ImageView imageView;
        /**
         * Captured when the task is created, so a result that finishes after the user has moved to
         * another directory is discarded.
         */
        final String currentDir;

        ThumbnailTask(ImageView imageView, String currentDir) {
            this.imageView = imageView;
            this.currentDir = currentDir;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String path = (String) params[0];
            Bitmap thumbBitmap = thumbnailCache.get(path);
            if (thumbBitmap == null) {

                String mimeType = FileUtils.getMimeType(path);
                if (mimeType != null) {
                    if (mimeType.startsWith("image/")) {
                        try {
                            thumbBitmap = BitmapUtils.loadThumbnail(path);
                        } catch (Throwable t) {
                        }
                    } else if (mimeType.startsWith("video/")) {
                        try {
                            thumbBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                            thumbBitmap = BitmapUtils.overlayBitmap(thumbBitmap, overlayBitmap);
                        } catch (Throwable t) {
                        }
                    }
                }
                thumbnailCache.put(path, thumbBitmap);
            }
            return null;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Object result) {
            String taggedPath = (String) imageView.getTag();
            if (taggedPath != null) {
                Bitmap resolvedBitmap = thumbnailCache.get(taggedPath);
                // Both checks are needed: the tagged file must have a cached bitmap, and the user
                // must still be in the directory the task started in.
                if (resolvedBitmap != null && currentDir.equals(activity.getCurrentDirectory())) {
                    imageView.clearColorFilter();
                    imageView.setImageBitmap(resolvedBitmap);
                }
            }
        }
    }

    private final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextmenu_main, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu ids not handled here return false, so the framework can handle them.
            switch (item.getItemId()) {
                case R.id.deleteBtn:
                    activity.deleteSelectedFiles();
                    return true;
                case R.id.selectAllBtn:
                    selectAll();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Hides the checkboxes shown by startSelection. Clearing actionMode lets the next long
            // press start a new selection instead of ending one.
            toggleCheckboxes();
            actionMode = null;
            activity.setControlsEnabled(true);
        }
    };

    // Stores references to the views displayed.
    private static class ViewHolder {
        private CheckBox checkBox;
        private ImageView iconView;
        private RelativeLayout layout;
        private TextView dateView;
        private TextView nameView;
        private TextView sizeView;

        public TextView getDateView() {
            return dateView;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public void setLayout(RelativeLayout layout) {
            this.layout = layout;
        }

        public void setDateView(TextView dateView) {
            this.dateView = dateView;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public void setSizeView(TextView sizeView) {
            this.sizeView = sizeView;
        }

        public RelativeLayout getLayout() {
            return layout;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

}
