package android.support.v4.e;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

/**
 * Stand-in for the support library's document file, under the names the code calls;
 * DocumentFile is the same type under its plain name. Every call goes through DocumentsContract
 * and the ContentResolver.
 */
public class a_2 {
    protected final Context context;
    protected final Uri uri;

    protected a_2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** A single document. */
    public static a_2 a(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    /** The root document of a granted tree. */
    public static a_2 b(Context context, Uri treeUri) {
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public static boolean c(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    public Uri a() {
        return uri;
    }

    public boolean f() {
        return query(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }

    /** Creates a document in this folder; null when the provider makes none. */
    public a_2 a(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri,
                    mimeType != null ? mimeType : "application/octet-stream", displayName);
            return created != null ? new DocumentFile(context, created) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The child of this folder with that name, or null. */
    public a_2 a(String displayName) {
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

    /** One column of this document, or null when it can't be read. */
    protected String query(String column) {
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
