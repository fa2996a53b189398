/*
 * Overwrites a volume's free space. It creates three temporary files in basePath, appends zero
 * bytes to each until a write fails, and then deletes them. The work goes through java.io.File or
 * a DocumentFile directory, depending on the constructor's source. shredFreeSpace is the entry
 * point: it sets storage, which every later step reads, and pairs names with chunk sizes of 1 MiB,
 * 1 KiB and 1 byte by index. Progress goes to the listener as the initial and the current free
 * space of basePath.
 */
package com.Sd.Card.Eraser.shred2;

import android.annotation.TargetApi;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.Sd.Card.Eraser.activity.DeleteFreeSpaceActivity;
import com.Sd.Card.Eraser.exception.DetailedException;
import com.Sd.Card.Eraser.shred.FreeSpaceTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FileShredder {
	/**
	 * Directory that holds the temp files in File mode. Its volume's free space is measured in
	 * both modes.
	 */
	private String basePath;
	/**
	 * Assigned only in shredFreeSpace; all fill methods call getFreeSpace on it, so they must run
	 * after that assignment.
	 */
	private File storage;
	private DocumentFile documentFile;
	/**
	 * Only selects File mode; the temp files themselves are built from basePath.
	 */
	private File file;
	FreeSpaceTask listener;
	DeleteFreeSpaceActivity activity;
	/**
	 * Captured just before the temp files are created, so each progress report compares the
	 * current free space with the starting value.
	 */
	long initialFreeSpace = 0;

	/**
	 * A source that is neither a File nor a DocumentFile leaves both fields null, and
	 * shredFreeSpace then does nothing.
	 */
	public FileShredder(DeleteFreeSpaceActivity activity, FreeSpaceTask listener, String basePath, Object source) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.basePath = basePath;
		if (source instanceof File)
			file = (File) source;
		else if (source instanceof DocumentFile)
			documentFile = (DocumentFile) source;
	}

	/**
	 * Appends bufferLength zero bytes per write (new byte arrays start as zeros) from the
	 * document's current end through a read-write descriptor. The loop ends only through an
	 * exception: a zero-length write or a failed write on full storage raises IOException, which
	 * returns normally. FileNotFoundException, a subclass, is caught first and reported as a
	 * permission error.
	 */
	@TargetApi(21)
	private void shredDocument(DocumentFile docFile, int bufferLength) throws DetailedException{
		ParcelFileDescriptor pfd = null;
        FileDescriptor fd = null;
        java.nio.channels.FileChannel fc = null;
        byte buffer[];
		try {
			pfd = activity.getContentResolver()
					.openFileDescriptor(docFile.getUri(), "rw");
			if (pfd == null)
				throw new IOException();
			fd = pfd.getFileDescriptor();
			fc = new java.io.FileOutputStream(fd).getChannel();
			fc.position(fc.size());
			buffer = new byte[bufferLength];
			while (true) {
				// Write buffer to file; stops once nothing more can be written.
				int written = fc.write(ByteBuffer.wrap(buffer));
				if (written == 0)
					throw new IOException();
				else
					listener.reportProgress(new Long[] {
							initialFreeSpace, storage.getFreeSpace() });
			}
		} catch (FileNotFoundException e) {
			throw new DetailedException("Operation failed due to permission error.",
					"Ensure that SD card has write permissions.");
		} catch (IOException e) {
			return;
		} catch (Exception e) {
			throw new DetailedException("Operation failed. Unknown error occurred while shredding data.",
					"Please close all apps and retry.");
		} finally {
			// Forces the channel and syncs the descriptor before closing so the written bytes
			// reach the device. Failures are ignored so the descriptor still gets closed.
			try {
				if (fc != null)
					fc.force(true);
				if (fd != null)
					fd.sync();
			} catch (Exception e) {
			}
			try {
				if (pfd != null)
					pfd.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends to the file, so a reused temp file grows from its current end. A failure to open it
	 * is reported as a permission error, while an IOException during writing is the normal stop.
	 * With BufferedOutputStream's 8192-byte buffer, 1 MiB chunks go straight to the file and
	 * smaller chunks are gathered first, so the stopping IOException comes from a flush.
	 */
	private void shredFile(File file, int bufferLength) throws DetailedException{
		BufferedOutputStream out = null;
		byte buffer[];
		try {
			buffer = new byte[bufferLength];
			Arrays.fill(buffer, (byte) 0x00);
			out = new BufferedOutputStream(new java.io.FileOutputStream(file, true));
			// Writes until the storage is full and an IOException ends the loop.
			for (;;) {
				out.write(buffer);
				listener.reportProgress(new Long[] { initialFreeSpace,
						storage.getFreeSpace() });
			}

		} catch (FileNotFoundException e) {
			throw new DetailedException("Operation failed due to permission error.",
					"Ensure that SD card has write permissions.");
		} catch (IOException e) {
		} catch (Exception e) {
			throw new DetailedException("Operation failed. Unknown error occurred while shredding data.",
					"Please close all apps and retry.");
		} finally {
			if (out != null)
				try {
					// Closing flushes whatever is still buffered; on full storage that fails, and
					// the failure is ignored.
					out.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Deletes each existing temp document through its provider. A false result or a missing
	 * document ends the loop with a DetailedException, so later documents stay in place.
	 */
	@TargetApi(21)
	private void deleteDocuments(DocumentFile[] tmpDocuments) throws DetailedException{
		for (int i = 0; i < tmpDocuments.length; i++)
			if (tmpDocuments[i] != null && tmpDocuments[i].exists()) {
				// Checking if the file delete was successful.

				boolean result = false;
				try {
					result = DocumentsContract.deleteDocument(
							activity.getContentResolver(),
							tmpDocuments[i].getUri());
					if (!result)
						throw new DetailedException("Operation failed. Unknown error occurred while deletion.",
								"Please close all apps and retry.");
				} catch (FileNotFoundException e) {
					throw new DetailedException("Operation failed. Unknown error occurred while deletion.",
							"Please close all apps and retry.");
				}
			}
	}

	/**
	 * Index i pairs each document with bufferSizes[i], and entries that are null or gone are
	 * skipped. The 1 MiB pass runs first, and the 1 KiB and 1-byte passes then take the space it
	 * could not fill.
	 */
	@TargetApi(21)
	private void shredDocuments(DocumentFile[] tmpDocuments, int[] bufferSizes) throws DetailedException{
		for (int i = 0; i < tmpDocuments.length; i++) {

			if (tmpDocuments[i] != null && tmpDocuments[i].exists()) {
				shredDocument(tmpDocuments[i], bufferSizes[i]);
			}
		}
	}
	/**
	 * The same delete loop for File mode. The array comes from shredNamedFiles, which fills every
	 * slot.
	 */
	private void deleteFiles(File[] tmpFiles) throws DetailedException{
		for (int i = 0; i < tmpFiles.length; i++)
			if (tmpFiles[i].exists()) {
				if (!tmpFiles[i].delete())
					throw new DetailedException("Operation failed. Unknown error occurred while deletion.",
							"Please close all apps and retry.");
			}
	}

	private void shredFiles(File[] tmpFiles,  int[] bufferSizes) throws DetailedException{
		for (int i = 0; i < tmpFiles.length; i++) {
			File file = tmpFiles[i];
			if (file != null && file.exists()) {
				shredFile(file, bufferSizes[i]);
			}
		}
	}

	/**
	 * Builds the temp paths under basePath, records the starting free space, then creates, fills
	 * and deletes in that order. A DetailedException at any step skips the steps after it.
	 */
	private void shredNamedFiles(String[] listNames, int[] bufferSizes) throws DetailedException{
		// Create File instances
		File[] tmpFiles;
		tmpFiles = new File[listNames.length];
		// Using basePath to create actual File instance
		for (int i = 0; i < listNames.length; i++)
			tmpFiles[i] = new File(basePath + File.separator + listNames[i]);
		initialFreeSpace = storage.getFreeSpace();
		createFiles(tmpFiles);
		shredFiles(tmpFiles, bufferSizes);
		deleteFiles(tmpFiles);
	}

	/**
	 * Keeps entries already found and creates the rest under documentFile, passing null as the
	 * MIME type. A null result is turned into UnsupportedOperationException, so it is reported the
	 * same way as a DocumentFile that cannot create children.
	 */
	@TargetApi(21)
	private void createDocuments(String[] listNames,
			DocumentFile[] tmpDocuments) throws DetailedException{
		for (int i = 0; i < listNames.length; i++)
			try {
				if (tmpDocuments[i] == null || !tmpDocuments[i].exists()) {
					DocumentFile doc = documentFile
							.createFile(null, listNames[i]);
					if (doc == null) {
						throw new UnsupportedOperationException();
					} else
						tmpDocuments[i] = doc;
				}
			} catch (UnsupportedOperationException e) {
				throw new DetailedException("Operation failed. Unable to create temporary file.",
						"Ensure that storage has write permissions and storage is not full.");
			}
	}
	/**
	 * Existing files are kept and appended to later. A createNewFile that returns false is treated
	 * as a failure.
	 */
	private void createFiles(File[] tmpFiles) throws DetailedException{
		for (int i = 0; i < tmpFiles.length; i++)
			try {
				if (!tmpFiles[i].exists())
					if (!tmpFiles[i].createNewFile())
						throw new IOException();
			} catch (IOException e) {
				throw new DetailedException("Operation failed. Unable to create temporary file.",
						"Ensure that storage has write permissions and storage is not full.");
			}
	}

	/**
	 * findFile runs first, so documents with these names already in the directory are reused
	 * rather than created a second time.
	 */
	@TargetApi(21)
	private void shredNamedDocuments(String[] listNames, int[] bufferSizes) throws DetailedException {
		DocumentFile[] tmpDocuments;
		DocumentFile file;
		tmpDocuments = new DocumentFile[listNames.length];
		for (int i = 0; i < listNames.length; i++) {
			file = documentFile.findFile(listNames[i]);
			tmpDocuments[i] = file;
		}
		initialFreeSpace = storage.getFreeSpace();
		createDocuments(listNames, tmpDocuments);
		shredDocuments(tmpDocuments, bufferSizes);
		deleteDocuments(tmpDocuments);
	}

	// Fills the free space with temporary files using decreasing chunk sizes, then deletes them.
	public void shredFreeSpace() throws DetailedException{
		// Names and buffer sizes pair by index. storage must be set before either branch, because
		// both record and report its free space.
		String[] listNames = { "sdeleteTmp1", "sdeleteTmp2", "sdeleteTmp3" };
		int[] bufferSizes = { 1024 * 1024, 1024, 1 };
		storage = new File(basePath);
		if (file != null)
			shredNamedFiles(listNames, bufferSizes);
		else if (documentFile != null)
			shredNamedDocuments(listNames, bufferSizes);
	}
}
