/*
 * Static helpers for file handling: formatting byte counts, random strings, MediaStore lookups
 * (media id by path, thumbnail paths by media id), turning content and file Uris into filesystem
 * paths, mapping tree Uris to DocumentFiles, a writability probe, MIME type lookup, and expanding
 * a selection of paths into every file and folder below them. No state is shared between calls.
 * The private helpers serve one public entry each: getPathFromUri goes through getDataPath and
 * getDataColumn, getAllThumbnailPaths calls getThumbnailPath per kind, and expandDirectories
 * relies on listFilesRecursive.
 */
package com.Sd.Card.Eraser.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FileUtils {

	public static String formatSizePrecise(long size) {
		String value;
		// For example, 1536 gives unit = 1 and "1.5 KB", and 1048576 gives unit = 2 and "1.0 MB".
		// unit - 1 indexes the units string starting at K.
		if (size < 1024)
			value = size + " B";
		else {
			// The unit is the floor of log base 1024, so 1048575 still gives unit 1 and prints
			// "1024.0 KB". String.format uses the default locale, so the decimal separator may be
			// a comma.
			int unit = (int) (Math.log(size) / Math.log(1024));
			value = String.format("%.1f %sB", size / Math.pow(1024, unit),
					"KMGTPE".charAt(unit - 1));
		}
		return value;
	}

	/**
	 * Each character is drawn uniformly from the 36 lowercase letters and digits by a fresh
	 * Random, so a length of 0 or less gives "".
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder();
		String letters = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random generator = new Random();
		for (int i = 0; i < length; i++)
			sb.append(letters.charAt(generator.nextInt(letters.length())));
		return sb.toString();
	}

	/**
	 * Picks the largest binary unit in which the value is at least 1 and rounds to the nearest
	 * whole number, so 1.6 GB prints "2 GB". The choice uses the unrounded value, so 1023.6 MB is
	 * about 0.9996 GB, stays in MB and prints "1024 MB".
	 */
	public static String formatSizeRounded(long size) {
		String value;
		float inGB = size / 1073741824f;
		float inMB = size / 1048576f;
		float inKB = size / 1024f;
		float inTB = size / 1099511627776f;

		if (inTB >= 1)
			value = Math.round(inTB) + " TB";
		else if (inGB >= 1)
			value = Math.round(inGB) + " GB";
		else if (inMB >= 1)
			value = Math.round(inMB) + " MB";
		else if (inKB >= 1)
			value = Math.round(inKB) + " KB";
		else
			value = size + " B";
		return value;
	}

	/**
	 * Queries the image or video thumbnail table for the given media id and kind and returns the
	 * DATA value of the first row. It returns null when the query gives no cursor or no rows.
	 */
	private static String getThumbnailPath(Activity activity, long fileId,
			int kind, boolean isImage) {
		String dataPath = null;
		Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String selection = "image_id=? AND kind=?";
		if (!isImage) {
			uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			selection = "video_id=? AND kind=?";
		}

		String[] projection = { MediaStore.Images.Thumbnails.DATA };
		String[] selectionArgs = new String[] {String.valueOf(fileId), String.valueOf(kind)};
		Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor != null){
			if (cursor.moveToFirst()){
				int indexData = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				dataPath = cursor.getString(indexData);
			}
			cursor.close();
		}
		return dataPath;
	}

	/**
	 * Asks for the mini, micro and full-screen kinds in that order and skips kinds without a
	 * thumbnail, so the list holds zero to three paths.
	 */
	public static List<String> getAllThumbnailPaths(Activity activity,
			long fileId, boolean isImage) {
		List<String> pathList = new ArrayList<String>();
		String path1 = getThumbnailPath(activity, fileId,
				MediaStore.Images.Thumbnails.MINI_KIND, isImage);
		if (path1 != null)
			pathList.add(path1);
		String path2 = getThumbnailPath(activity, fileId,
				MediaStore.Images.Thumbnails.MICRO_KIND, isImage);
		if (path2 != null)
			pathList.add(path2);
		String path3 = getThumbnailPath(activity, fileId,
				MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, isImage);
		if (path3 != null)
			pathList.add(path3);
		return pathList;
	}

	/**
	 * Matches the DATA column exactly against path in the image or video media table and returns
	 * that row's _id. It returns -1 when no row matches or the query gives no cursor.
	 */
	public static long getMediaId(Activity activity, String path, boolean isImage) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		long id = -1;
		if (!isImage)
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String filePathColumn[] = { MediaStore.MediaColumns._ID };
		Cursor cursor = activity.getContentResolver().query(uri,
				filePathColumn, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				id = cursor.getLong(cursor.getColumnIndex("_id"));
			cursor.close();
		}
		return id;
	}

	/**
	 * Needs API 19. Collects the Uris of every persisted Uri permission the app holds and drops
	 * null entries, so an empty list means no grants.
	 */
	@TargetApi(19)
	public static List<Uri> getPersistedUris(Activity activity) {
		List<UriPermission> list = activity.getContentResolver().getPersistedUriPermissions();
		List<Uri> uriList = new ArrayList<Uri>();
		Uri uri;
		if(list!=null)
			for(UriPermission obj : list)
				if(obj != null){
					uri = obj.getUri();
					if(uri !=null)
						uriList.add(uri);
				}
		return uriList;
	}

	/**
	 * Uses the device's user-chosen date and time formats and joins the two results with two
	 * spaces.
	 */
	public static String formatDateTime(Context context, long timeMillis) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
		return dateFormat.format(new Date(timeMillis))
				+ "  "
				+ timeFormat.format(new Date(timeMillis));
	}

	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 * 
	 * @param context
	 *            The context.
	 * @param uri
	 *            The Uri to query.
	 * @param selection
	 *            (Optional) Filter used in the query.
	 * @param selectionArgs
	 *            (Optional) Selection arguments; not passed to the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	private static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = MediaStore.MediaColumns.DATA;
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				// getColumnIndexOrThrow throws rather than returning -1 when the column is absent.
				// That exception lands in the empty catch, so the method returns null, as it does
				// for a null or empty cursor.
				final int column_index = cursor.getColumnIndexOrThrow(column);
				if (column_index != -1)
					return cursor.getString(column_index);
				else
					return null;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Turns a failed or empty _data lookup into "", matching the empty-string result that
	 * getPathFromUri uses for "no path".
	 */
	private static String getDataPath(Activity activity, Uri uri) {
		String path = "";
		path = getDataColumn(activity, uri, null, null);
		if (path == null)
			path = "";
		return path;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equalsIgnoreCase(uri
				.getAuthority());
	}

	/**
	 * Probes writability by creating and then deleting a ".sdelete" file in the directory. The
	 * result is the delete outcome, so an existing file with that name is removed and still counts
	 * as writable. A null directory, a non-directory or an IOException on creation gives false.
	 */
	public static boolean canWriteDirectory(File directory) {
		boolean isWritable = false;
		if (directory != null && directory.isDirectory()) {
			String path = directory.getAbsolutePath();
			File temp = new File(path + File.separator + ".sdelete");
			try {
				temp.createNewFile();
				isWritable = temp.delete();
			} catch (IOException ioe) {
			}
		}
		return isWritable;
	}

	/**
	 * Needs API 21. The tree Uri path, for example "/tree/ABCD-1234:Music", is split at ':' and
	 * the part after it ("Music") is compared with absolutePath, so absolutePath must use that
	 * same in-volume form. An equal path yields the tree root. A longer path yields a single
	 * document below it, and a shorter one yields null.
	 */
	@TargetApi(21)
	public static DocumentFile getDocumentFileFromTree(
			Context context, Uri sdCardUri, String absolutePath) {
		DocumentFile documentFile = null;
		String encodedPathTmp = "";
		String encodedPath = sdCardUri.getPath();
		if (encodedPath != null) {
			String[] pathArray = encodedPath.split(":");
			if (pathArray.length > 1)
				encodedPathTmp = pathArray[1];
			if (absolutePath.equals(encodedPathTmp)) {
				documentFile = DocumentFile.fromTreeUri(context, sdCardUri);
			} else if (absolutePath.length() >= encodedPathTmp.length()) {
				// Drops as many leading characters as the tree part has, then percent-encodes '/',
				// ':' and spaces. For "Music/a b.mp3" the suffix "/a b.mp3" becomes
				// "%2Fa%20b.mp3". Appended to the encoded tree path, the tree segment then decodes
				// to "ABCD-1234:Music/a b.mp3", which getTreeDocumentId returns as the document id
				// to build under sdCardUri.
				String relativePart = absolutePath.substring(encodedPathTmp.length());
				relativePart = relativePart.replace("/", "%2F");
				relativePart = relativePart.replace(":", "%3A");
				relativePart = relativePart.replace(" ", "%20");
				Uri uri = Uri.parse(sdCardUri.getEncodedPath() + relativePart);
				String treeId;
				if (uri != null) {
					treeId = DocumentsContract.getTreeDocumentId(uri);
					uri = DocumentsContract
							.buildDocumentUriUsingTree(sdCardUri, treeId);
					if (uri != null) {
						documentFile = DocumentFile.fromSingleUri(
								context, uri);
					}
				}
			}
		}
		return documentFile;
	}

	/**
	 * Returns "" for a null Uri, an unhandled scheme or provider, or any exception. Before KitKat,
	 * and for content Uris that are not document Uris, the path comes from the _data column. A
	 * "file" Uri uses its own path.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		String path = "";
		if (uri == null) {
			return path;
		}
		try {
			String scheme = uri.getScheme();
			if ("content".equalsIgnoreCase(scheme)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					path = getDataPath(activity, uri);
				else if (!DocumentFile.isDocumentUri(activity, uri))
					path = getDataPath(activity, uri);
				else if (isExternalStorageDocument(uri)) {
					// Only the primary volume is resolved: an id such as "primary:DCIM/x.jpg"
					// becomes the external storage directory plus "/DCIM/x.jpg". The path is
					// dropped if no such file exists, and ids of other volumes leave it as "".
					final String docId = DocumentsContract.getDocumentId(uri);
					if (docId != null) {
						final String[] split = docId.split(":");
						if (split.length > 1)
							if ("primary".equalsIgnoreCase(split[0])) {
								String extra = split[1];
								File f = Environment.getExternalStorageDirectory();
								String rootPath = f.toString();
								path = rootPath + "/" + extra;
								f = new File(path);
								if (!f.exists())
									path = "";
							}
					}
				}
			} else if ("file".equalsIgnoreCase(scheme))
				path = uri.getPath();
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Looks up the lower-cased text after the last dot, so "Photo.JPG" queries "jpg". It returns
	 * null for a null path, a path with no dot, a last dot at index 0 (a bare ".nomedia"), a
	 * trailing dot, or an extension MimeTypeMap does not know.
	 */
	public static String getMimeType(String path) {
		String extension = null;
		if (path != null) {
			int dot = path.lastIndexOf('.');
			if (dot > 0 && dot + 1 < path.length())
				extension = path.substring(dot + 1);
			if (extension != null) {
				extension = extension.toLowerCase();
				extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						extension);
			}
		}
		return extension;
	}

	/**
	 * A directory contributes all its descendants followed by itself, and anything else, including
	 * a missing path, contributes only itself. Every path therefore comes after everything inside
	 * it. Overlapping selections are not de-duplicated.
	 */
	public static List<String> expandDirectories(List<String> selectedPath) {
		List<String> resultList = new ArrayList<String>();
		for (String obj : selectedPath) {
			File file = new File(obj);
			if (file.isDirectory()) {
				List<String> childList = listFilesRecursive(file);
				resultList.addAll(childList);
				resultList.add(obj);
			} else {
				resultList.add(obj);
			}
		}
		return resultList;
	}

	/**
	 * The inner check tests pathName, which is already a directory, so every child takes the
	 * recursive branch. A plain file's recursion returns an empty list. Each child's block is its
	 * descendants, then the child, then the entries gathered so far, so children end up in reverse
	 * listing order with each directory after its contents. A null listFiles result gives an empty
	 * list.
	 */
	private static List<String> listFilesRecursive(File pathName) {
		List<String> pathList = new ArrayList<String>();
		if (pathName.isDirectory()) {
			File[] files = pathName.listFiles();
			if (files != null)
				for (File file : files) {
					if (pathName.isDirectory()) {
						List<String> list = listFilesRecursive(file);
						list.add(file.getAbsolutePath());
						list.addAll(pathList);
						pathList = list;
					} else
						pathList.add(file.getAbsolutePath());
				}
		}
		return pathList;
	}
}
