/*
 * Keeps rows in memory for a test content provider. add stores each row as column-to-string pairs
 * tagged with its table path. query and delete both choose rows through matches, which compares
 * the uri path with that table and each AND-joined equality term of the selection with the row.
 * query copies matching rows into a MatrixCursor in the caller's projection order, and delete
 * drops them and returns how many.
 */
package com.Sd.Card.Eraser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device's media provider for the tests: rows by table path, matched by selections of the
 * form "a=? AND b=5".
 */
public class MediaProvider extends ContentProvider {
    /**
     * Tests read this list directly to count the rows left after a delete.
     */
    final List<Map<String, String>> rows = new ArrayList<>();

    /**
     * Columns come in name, value pairs: add("t", "_id", "7", "_data", "/x") stores {table=t,
     * _id=7, _data=/x}.
     */
    void add(String table, String... columns) {
        Map<String, String> row = new HashMap<>();
        row.put("table", table);
        for (int i = 0; i < columns.length; i += 2)
            row.put(columns[i], columns[i + 1]);
        rows.add(row);
    }

    private boolean matches(Map<String, String> row, Uri uri, String selection, String[] args) {
        // A row answers only its own path, so a row added for "external/images/media" matches
        // "/external/images/media" and not a longer path beneath it.
        if (!uri.getPath().equals("/" + row.get("table")))
            return false;
        int arg = 0;
        // A null selection matches every row of the table.
        for (String term : selection == null ? new String[0] : selection.split(" AND ")) {
            String[] pair = term.split("=");
            // Each "?" takes the next arg in order: "a=? AND b=5" with args {"3"} needs a=3 and
            // b=5.
            String value = pair[1].equals("?") ? args[arg++] : pair[1];
            if (!value.equals(row.get(pair[0])))
                return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, String> row : rows)
            if (matches(row, uri, selection, args)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        // Removal goes through the iterator so the list can shrink while it is being walked.
        for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext(); )
            if (matches(it.next(), uri, selection, args)) {
                it.remove();
                count++;
            }
        return count;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
