package android.support.v4.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Stand-in for the support library's document file, with the members that the code calls. Every
 * call goes through DocumentsContract and the ContentResolver.
 */
public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    /** The root document of a granted tree. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    public Uri getUri() {
        return uri;
    }

    public boolean exists() {
        return query(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }

    /** Creates a document in this folder; null when the provider makes none. */
    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri,
                    mimeType != null ? mimeType : "application/octet-stream", displayName);
            return created != null ? new DocumentFile(context, created) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The child of this folder with that name, or null. */
    public DocumentFile findFile(String displayName) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                DocumentsContract.getDocumentId(uri));
        Cursor cursor = context.getContentResolver().query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null);
        if (cursor == null)
            return null;
        try {
            while (cursor.moveToNext())
                if (displayName.equals(cursor.getString(1)))
                    return new DocumentFile(context,
                            DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
        } finally {
            cursor.close();
        }
        return null;
    }

    public String getName() {
        return query(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public long length() {
        String size = query(DocumentsContract.Document.COLUMN_SIZE);
        return size != null ? Long.parseLong(size) : 0;
    }

    public boolean isFile() {
        String type = query(DocumentsContract.Document.COLUMN_MIME_TYPE);
        return type != null && !type.isEmpty() && !DocumentsContract.Document.MIME_TYPE_DIR.equals(type);
    }

    /** A file that takes writes, a folder that takes new files, or a document that can be deleted. */
    public boolean canWrite() {
        String flags = query(DocumentsContract.Document.COLUMN_FLAGS);
        int needed = DocumentsContract.Document.FLAG_SUPPORTS_DELETE | (isFile()
                ? DocumentsContract.Document.FLAG_SUPPORTS_WRITE : DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
        return flags != null && (Integer.parseInt(flags) & needed) != 0;
    }

    /** One column of this document, or null when it can't be read. */
    private String query(String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
