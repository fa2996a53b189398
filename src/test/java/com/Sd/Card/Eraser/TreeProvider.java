/*
 * Serves a documents provider under the external-storage authority whose documents are real files
 * below a static base folder. Each document id is VOLUME followed by the file's path relative to
 * base. register points base at a folder and builds one provider, and tree builds the tree uri for
 * a folder. Queries turn files into cursor rows through add, which also sets the flags. Create,
 * rename, delete and open act directly on the files and report failure as FileNotFoundException.
 */
package com.Sd.Card.Eraser;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The device's external-storage documents provider for the tests, over one writable folder: the
 * volume "1234-5678", documents "1234-5678:" plus their relative path.
 */
public class TreeProvider extends DocumentsProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * This is the prefix of every document id. file and id convert between such ids and paths
     * below base.
     */
    static final String VOLUME = "1234-5678:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS};
    /**
     * Static so that the id helpers work without an instance. register must run before any call
     * that resolves an id.
     */
    static File base;
    /**
     * Ids listed here get no flags, so callers see those documents as neither deletable, renamable
     * nor writable.
     */
    final Set<String> readOnly = new HashSet<>();

    /**
     * Declares the provider exported, with uri grants and MANAGE_DOCUMENTS for both reads and
     * writes, then has Robolectric create it with that info.
     */
    static TreeProvider register(File folder) {
        base = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        return Robolectric.buildContentProvider(TreeProvider.class).create(info).get();
    }

    /** The tree uri that the picker hands back for a folder of the volume. */
    static Uri tree(String path) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME + path);
    }

    private static File file(String id) {
        // For example, "1234-5678:dir/x" maps to base/dir/x.
        return new File(base, id.substring(VOLUME.length()));
    }

    private static String id(File file) {
        // This is the inverse of file: base/dir/x gives "1234-5678:dir/x".
        return VOLUME + base.toPath().relativize(file.toPath());
    }

    private void add(MatrixCursor cursor, File file) {
        // Writable folders may take new children and writable files may be written. Both may be
        // deleted and renamed.
        int flags = readOnly.contains(id(file)) ? 0 : Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No roots are listed, so callers reach documents only through tree uris.
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        if (!file(documentId).exists())
            throw new FileNotFoundException(documentId);
        // A null projection falls back to COLUMNS.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        add(cursor, file(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        // Every entry of the folder becomes a row, under the same flag rule as queryDocument.
        for (File child : file(parentId).listFiles())
            add(cursor, child);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // parseMode turns a mode string such as "rw" into open flags.
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(file(parentId), displayName);
        try {
            // The IOException is rethrown as FileNotFoundException, because that is the only
            // checked exception this override may throw.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return id(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        // The renamed document stays in its folder, and the new id is built from the new name.
        File renamed = new File(file(documentId).getParentFile(), displayName);
        if (!file(documentId).renameTo(renamed))
            throw new FileNotFoundException(documentId);
        return id(renamed);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!file(documentId).delete())
            throw new FileNotFoundException(documentId);
    }

    @Override
    public boolean isChildDocument(String parentId, String documentId) {
        // A document counts as a child when its id starts with the parent's id, so
        // "1234-5678:dir/x" is under "1234-5678:dir".
        return documentId.startsWith(parentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
