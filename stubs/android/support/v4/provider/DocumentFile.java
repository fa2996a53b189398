package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.e.a_2;

/**
 * Stand-in for the support library's document file under its plain name, with the members that
 * the code calls by name; a_2 is the same type under the other name.
 */
public class DocumentFile extends a_2 {

    public DocumentFile(Context context, Uri uri) {
        super(context, uri);
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    public Uri getUri() {
        return uri;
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
}
