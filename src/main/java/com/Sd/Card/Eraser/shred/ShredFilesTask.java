/*
 * Overwrites a list of file paths on a background thread and reports per-file and overall progress
 * to MainActivity. doInBackground walks the paths in order. On API 21+ it uses the Storage Access
 * Framework route when the activity's map holds a DocumentFile for the path, and plain java.io
 * otherwise. Each file is overwritten with the zero, one or random patterns the configured
 * WipeMethod selects. When quick deletion is enabled, the file is then renamed to random names,
 * deleted and dropped from MediaStore. Progress fields are shared across all files, and the first
 * ShredException ends the run and becomes the result passed to onShredComplete.
 */
package com.Sd.Card.Eraser.shred;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import com.Sd.Card.Eraser.activity.MainActivity;
import com.Sd.Card.Eraser.exception.ShredException;
import com.Sd.Card.Eraser.menu.FileUtils;
import com.Sd.Card.Eraser.menu.Prefs;
import com.Sd.Card.Eraser.config.WipeMethod;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShredFilesTask extends AsyncTask {
	private final MainActivity activity;
	/**
	 * Chosen once in the constructor from Prefs; it decides which overwrite patterns run for every
	 * file.
	 */
	private WipeMethod shredMode;
	/**
	 * Set when any processed path has an image/ or video/ MIME type; passed to onShredComplete
	 * together with the result.
	 */
	private boolean mediaDetected = false;
	/**
	 * Share of the 100 percent given to each file, set to 100 / fileCount in doInBackground; for
	 * example, 3 files give 33.33 each.
	 */
	private float progressStep = 100;
	/**
	 * Divides each file's share so that all passes together add up to progressStep.
	 */
	private int passCount = 1;
	/**
	 * Overall percentage for the whole run, never reset between files or passes, clamped at 100 in
	 * updateProgress.
	 */
	private float percent = 0;
	/**
	 * One-based position of the file being worked on, incremented only after a file finishes
	 * without error.
	 */
	private int fileIndex = 1;
	private int fileCount = 0;
	private String currentName = "";
	/**
	 * True while thumbnails are shredded, so their bytes do not advance the progress of the main
	 * file.
	 */
	private boolean skipProgress = false;

	private enum WipePattern {
		ZEROS, ONES, RANDOM
	};

	/**
	 * Reads the deletion method at construction, so later preference changes do not affect this
	 * task.
	 */
	public ShredFilesTask(MainActivity activity) {
		this.activity = activity;
		
		this.shredMode = Prefs.getDeletionMethod(activity);
		this.passCount = shredMode.getPasses();
	}

	/**
	 * Values arrive in onProgressUpdate in this order: file index, file count, current name,
	 * rounded percent.
	 */
	private void reportProgress() {
		publishProgress(fileIndex, fileCount, currentName, Math.round(percent));
	}

	/**
	 * Called before each chunk write with the current position; it adds the chunk about to be
	 * written as a fraction of the file. Example with two files (progressStep 50), one pass and a
	 * 1,200,000-byte file: the chunks add 50*500000/1200000 ≈ 20.83 twice, then 50*200000/1200000
	 * ≈ 8.33, for a total of 50.
	 */
	private void updateProgress(long bytesShredded, long totalBytes ) {

		// Each write advances the progress by at most one buffer's share of the file
		long remaining = totalBytes - bytesShredded;
		if (remaining > 500000) {
			remaining = 500000;
		}

		float perc = Float.valueOf(remaining)
				/ Float.valueOf(totalBytes);
		percent = percent + (progressStep * perc) / passCount;

		if (percent > 100) {
			percent = 100;
		}

		reportProgress();

	}

	@TargetApi(21)
	private void shredDocument(DocumentFile df) throws ShredException {

		// Patterns run in sequence over the same byte range, each starting again from offset zero.
		switch (shredMode) {
		case CUSTOM_ZERO:
			overwriteDocument(df, WipePattern.ZEROS);
			break;
		case CUSTOM_ONE:
			overwriteDocument(df, WipePattern.ONES);
			break;
		case CUSTOM_RANDOM:
			overwriteDocument(df, WipePattern.RANDOM);
			break;
		case NIST_800_88:
			overwriteDocument(df, WipePattern.ZEROS);
			overwriteDocument(df, WipePattern.ONES);
			break;
		case US_DOD_5220_22_M:
			overwriteDocument(df, WipePattern.ZEROS);
			overwriteDocument(df, WipePattern.ONES);
			overwriteDocument(df, WipePattern.RANDOM);
			break;
		}
	}

	@TargetApi(21)
	private void overwriteDocument(DocumentFile df, WipePattern pattern)
			throws ShredException {
		ParcelFileDescriptor pfd = null;
		try {
			// Opened read-write through the content resolver, so SAF-granted documents can be
			// written without direct file access.
			pfd = this.activity.getContentResolver().openFileDescriptor(
					df.getUri(), "rw");
			
			// openFileDescriptor may return null; turning that into an IOException routes it to
			// the generic failure message.
			if (pfd == null) {
				throw new IOException();
			}
			
			FileDescriptor fd = pfd.getFileDescriptor();
			FileOutputStream fos = new FileOutputStream(fd);
			FileChannel outChannel = fos.getChannel();
			// Start at offset 0 so each pattern pass covers the whole document.
			outChannel.position(0);
			
			byte[] bytes = patternBytes(pattern);
			long bufferSize = bytes.length;
			// The length is read once, so writes stop at the original size and the document is not
			// extended.
			long fileSize = df.length();

			while (outChannel.position() < fileSize) {
				if (!this.skipProgress) {
					updateProgress(outChannel.position(), fileSize);
				}
				
				// A fresh wrap on each iteration resets position and limit to the full pattern.
				ByteBuffer buffer = ByteBuffer.wrap(bytes);

				long bufferLeft = fileSize - outChannel.position();
				
				// On the last chunk the limit trims the buffer to exactly the bytes left; for
				// example, a 1,200,000-byte document leaves 200,000 after two full chunks.
				if (bufferLeft < bufferSize) {
					buffer.position(0);
					buffer.limit((int) bufferLeft);
				}
				int written = outChannel.write(buffer);
				// A zero-byte write would leave the position unchanged and loop forever, so it is
				// treated as a failure.
				if (written == 0) {
					throw new IOException();
				}
			}

			try {
				// Errors from force are ignored; fd.sync below still asks the OS to flush the data
				// to the device.
				outChannel.force(true);
			} catch (Exception e) {
			}
			fd.sync();

		} catch (FileNotFoundException e) {
			throw new ShredException(
					true,
							"Operation failed due to permission error.",
							"Ensure that SD card has write permissions.");
		} catch (IOException e) {
			throw new ShredException(
					true,
							"Operation failed. Unknown error occurred while shredding data.",
							"Please close all apps and retry.");
		}
		catch (Exception e) {
			throw new ShredException(
					true,
					"Operation failed. Unknown error occurred while shredding data.",
					"Please close all apps and retry.");
		}
		finally {
			// The descriptor is closed after both success and failure, and any error while closing
			// is ignored.
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Handles one SAF document. It detects media by MIME type, optionally shreds the thumbnails,
	 * and overwrites the content. Only when quick deletion is enabled does it then rename the
	 * document, delete it and remove its MediaStore row; with quick deletion off, the overwritten
	 * document stays in place.
	 */
	@TargetApi(21)
	private void removeDocument(DocumentFile df, String path)
			throws ShredException {

		String mimetype = FileUtils.getMimeType(path);
		boolean isPhoto = false;
		boolean isVideo = false;
		
		if (mimetype != null) {
			if (mimetype.startsWith("image/")) {
				isPhoto = true;
				isVideo = false;
			} else if (mimetype.startsWith("video/")) {
				isVideo = true;
				isPhoto = false;
			}
			
			if(isPhoto || isVideo){
				this.mediaDetected = true;
			}
		}

		if (df.isFile()) {
			if (Prefs.shouldDeleteThumbnails(this.activity)) {
				// Thumbnail shredding runs with progress reporting off, and the flag is cleared
				// before the main overwrite.
				this.skipProgress = true;
				if (isPhoto) {
					deleteThumbnail(path, true);
				}else if (isVideo) {
					deleteThumbnail(path, false);
				}
				this.skipProgress = false;
			}

			shredDocument(df);
		}

		if (Prefs.isQuickDeletion(this.activity)) {
			// Renaming first means the deletion targets the randomized URI returned by
			// randomizeDocumentName.
			df = randomizeDocumentName(df);
			boolean result = false;
			try {
				// Any exception from the provider counts as a failed delete and becomes a
				// ShredException.
				result = DocumentsContract.deleteDocument(
						this.activity.getContentResolver(),
						df.getUri());
			}catch(Exception e){
				result = false;
			}
				
			if(!result){
				throw new ShredException(
						true,
						"Operation failed. Unknown error occurred while deletion.",
						"Please close all apps and retry.");
			}
			
			if((isPhoto || isVideo)){
				try {
					// Images use the images table and anything else here is a video; the row is
					// matched by its stored path, and failures are ignored.
					Uri table_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					if (!isPhoto) {
						table_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					}
					this.activity.getContentResolver().delete(
							table_uri, MediaStore.Images.Media.DATA+"=?", new String[] { path });
					
				}catch(Exception e){
					
				}
			}
			
		}

	}

	/**
	 * Same pattern sequence as shredDocument, applied through java.io to paths without a
	 * DocumentFile; also used on thumbnail files.
	 */
	private void shredFile(File file) throws ShredException {
		switch (shredMode) {
		case CUSTOM_ZERO:
			overwriteFile(file, WipePattern.ZEROS);
			break;
		case CUSTOM_ONE:
			overwriteFile(file, WipePattern.ONES);
			break;
		case CUSTOM_RANDOM:
			overwriteFile(file, WipePattern.RANDOM);
			break;
		case NIST_800_88:
			overwriteFile(file, WipePattern.ZEROS);
			overwriteFile(file, WipePattern.ONES);
			break;
		case US_DOD_5220_22_M:
			overwriteFile(file, WipePattern.ZEROS);
			overwriteFile(file, WipePattern.ONES);
			overwriteFile(file, WipePattern.RANDOM);
			break;
		}
	}

	private void overwriteFile(File file, WipePattern pattern) throws ShredException {
		long fileSize = file.length();
		RandomAccessFile randomAccessFile = null;
		try {
			// Mode rws writes content and metadata synchronously, so each chunk reaches storage
			// before the next write.
			randomAccessFile = new RandomAccessFile(file,
					"rws");
			randomAccessFile.seek(0);

			byte[] bytes = patternBytes(pattern);
			int bufferSize = bytes.length;
			
			// The file length is captured before the loop, so the file is overwritten in place
			// without growing.
			while (randomAccessFile.getFilePointer() < fileSize) {
				if (!this.skipProgress) {
					updateProgress(randomAccessFile.getFilePointer(), fileSize);
				}

				long bufferLeft = fileSize - randomAccessFile.getFilePointer();

				// The final chunk writes only the remaining bytes, taken from the start of the
				// pattern buffer.
				if (bufferLeft < bufferSize) {
					randomAccessFile.write(bytes, 0, (int) bufferLeft);
				} else {
					randomAccessFile.write(bytes);
				}
			}
			randomAccessFile.close();
		} catch (FileNotFoundException e) {
			throw new ShredException(
					true,
							MessageFormat
							.format("Operation failed. No write permission to shred the file contents.\n({0})",
									file.getName()),
									"Ensure that SD card has write permissions.");
		} catch (IOException e) {
			// The file is closed on failure too, and the IOException is replaced by the generic
			// ShredException.
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException ignored) {
			}
			throw new ShredException(
					true,
					"Operation failed. Unknown error occurred while shredding data.",
					"Please close all apps and retry.");
		}
	}

	/**
	 * java.io counterpart of removeDocument, in the same order: media detection, thumbnails,
	 * overwrite, then rename, delete and MediaStore cleanup only under quick deletion.
	 */
	private void removeFile(File file, String path) throws ShredException {

		String mimetype = FileUtils.getMimeType(path);
		boolean isPhoto = false;
		boolean isVideo = false;
		
		if (mimetype != null) {
			if (mimetype.startsWith("image/")) {
				isPhoto = true;
				isVideo = false;
			} else if (mimetype.startsWith("video/")) {
				isVideo = true;
				isPhoto = false;
			}
			
			if(isPhoto || isVideo){
				this.mediaDetected = true;
			}
		}

		if (file.isFile()) {
			if (Prefs.shouldDeleteThumbnails(this.activity)) {
				this.skipProgress = true;
				if (isPhoto) {
					deleteThumbnail(path, true);
				}else if (isVideo) {
					deleteThumbnail(path, false);
				}
				this.skipProgress = false;
			}

			shredFile(file);
		}

		if (Prefs.isQuickDeletion(this.activity)) {
			file = randomizeFileName(file);
			// If File.delete returns false, the resulting ShredException aborts the whole run.
			boolean result = file.delete();
				
			if(!result){
				throw new ShredException(
						true,
						"Operation failed. Unknown error occurred while deletion.",
						"Please close all apps and retry.");
			}
			
			if((isPhoto || isVideo)){
				try {
					Uri table_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					if (!isPhoto) {
						table_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					}
					
					this.activity.getContentResolver().delete(
							table_uri, MediaStore.Images.Media.DATA+"=?", new String[] { path });
					
				}catch(Exception e){
					
				}
			}
			
		}	
	}
	
	/**
	 * Looks up the MediaStore id for the path; -1 means no entry, and nothing is done. Otherwise
	 * each thumbnail file is overwritten (not deleted) by shredFile. The thumbnail rows for that
	 * id are then removed from the image or video thumbnail table, and any error there is ignored.
	 */
	private void deleteThumbnail(String path, boolean isImage) throws ShredException {
		long imageId = FileUtils.getMediaId(this.activity, path, isImage);
		
		if(imageId != -1){
			List<String> thumbnailPaths = FileUtils.getAllThumbnailPaths(this.activity, imageId, isImage);
			
			if(thumbnailPaths.size() > 0){
				for (String filePath : thumbnailPaths){
					File file = new File(filePath);
					shredFile(file);
				}
			}
			
			if(imageId != -1){
				try{
					Uri table_uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
					String field = MediaStore.Images.Thumbnails.IMAGE_ID;
					if(!isImage){
						table_uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
						field = MediaStore.Video.Thumbnails.VIDEO_ID;
					}
					
					this.activity.getContentResolver().delete(table_uri, field+"="+imageId, null);
				}catch(Exception e){
					
				}
			}
		}
	}

	/**
	 * The 500000-byte size must match the cap in updateProgress. RANDOM fills once per pass, so
	 * that block repeats across chunks. ONES writes 0xFF bytes.
	 */
	private byte[] patternBytes(WipePattern pattern) {
		byte[] bytes = new byte[500000];

		switch (pattern) {
		case RANDOM:
			SecureRandom secureRandom = new SecureRandom();
			secureRandom.nextBytes(bytes);
			break;
		case ONES:
			Arrays.fill(bytes, (byte) 0xFF);
			break;
		case ZEROS:
			Arrays.fill(bytes, (byte) 0x00);
			break;
		}

		return bytes;
	}
	
	/**
	 * Renames the document up to five times, each time to a random name of the original length. A
	 * successful rename ends the inner loop, so each outer round gives at most one rename after up
	 * to five tries. If an exception is thrown, the latest document is returned at once, and a
	 * null name leaves the document unchanged.
	 */
	@TargetApi(21)
	private DocumentFile randomizeDocumentName(
			DocumentFile df) {
		
		DocumentFile currentDocument = df;
		
		String fileName = df.getName();

		if (fileName != null) {
			int length = fileName.length();
			int maxTries = 5;
			int maxAttempts = 5;

			int i = 0;
			while (i < maxTries) {
				int j = 0;
				while (j < maxAttempts) {
					String newName = FileUtils.randomString(length);
					Uri uri = null;
					
					try{
						uri = DocumentsContract.renameDocument(
							this.activity.getContentResolver(), currentDocument.getUri(),
							newName);
					}catch(Exception e){
						return currentDocument;
					}
					
					if (uri != null) {
						// Later renames must use the new URI, because the old one no longer refers
						// to the document.
						currentDocument = DocumentFile.fromSingleUri(this.activity, uri);
						break;
					}

					j++;
				}

				i++;
			}
		}

		return currentDocument;
	}
	
	/**
	 * Same scheme as randomizeDocumentName for plain files: up to five successful renames, each
	 * keeping the parent directory and the length of the current name. If every renameTo fails,
	 * the original File is returned.
	 */
	private File randomizeFileName(
			File file) {
		
		File currentFile = file;
		
		String path = file.getParent();

		int maxTries = 5;
		int maxAttempts = 5;

		int i = 0;
		while (i < maxTries) {
			int j = 0;
			while (j < maxAttempts) {
				String newName = FileUtils.randomString(currentFile.getName().length());
				File newFile = new File(path + File.separator
						+ newName);
				if(currentFile.renameTo(newFile)){
					currentFile = newFile;
					break;
				}
				
				j++;
			}

			i++;
		}

		return currentFile;
	}

	/**
	 * Expects params[0] to be an ArrayList of path strings. Returns the false-flagged
	 * ShredException created below when all paths are handled, or the first failure, which skips
	 * the remaining paths.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {

		ShredException exception = new ShredException(false);

		@SuppressWarnings("rawtypes")
		List pathsToWipe = (ArrayList) params[0];
		this.fileCount = pathsToWipe.size();
		// With an empty list this float division by zero gives Infinity, which the check below
		// leaves unused.
		this.progressStep = (float) 100 / this.fileCount;

		if (this.fileCount > 0) {
			for (String selectedPath : (List<String>) pathsToWipe) {
				File file = new File(selectedPath);
				this.currentName = file.getName();
				// Publishes the new name before any bytes are written, so the UI shows it even for
				// empty files.
				reportProgress();

				try {

					// From API 21 a DocumentFile supplied by the activity takes priority, and
					// without one the path falls back to java.io.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						
						DocumentFile df = this.activity
								.getDocumentFileMap().get(selectedPath);
						// The map entry is consumed before shredding, whatever the outcome.
						this.activity.getDocumentFileMap().remove(
								selectedPath);

						if (df == null) {
							removeFile(file, file.getAbsolutePath());
						} else {
							if (!df.canWrite()) {
								// Returning rather than throwing makes this exception the task
								// result handed to onPostExecute.
								return new ShredException(
										true,
										MessageFormat
												.format("Operation failed. No write permission to delete the file.\n({0})",
														file.getName()),
												"Ensure that SD card has write permissions.");
							}

							removeDocument(df, selectedPath);
						}

					} else {
						if (file.canWrite()) {
							removeFile(file, file.getAbsolutePath());
						} else {
							return new ShredException(
									true,
									MessageFormat
											.format("Operation failed. No write permission to delete the file.\n({0})",
													file.getName()),
											"Ensure that SD card has write permissions.");
						}
					}
				} catch (ShredException e) {
					return e;
				}

				fileIndex++;
			}
		}

		return exception;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground returns only ShredException instances.
		ShredException ex = (ShredException) result;
		activity.onShredComplete(ex, this.mediaDetected);

	}

	@Override
	protected void onProgressUpdate(Object[] update) {
		// Runs on the UI thread with the four values from reportProgress.
		activity.onShredProgress(update);
	}

}
