/*
 * Overrides the support FileProvider's query so that every returned cursor also has a "_data"
 * column. It copies each row of the parent cursor, value by value as strings, into an in-memory
 * MatrixCursor and then closes the original cursor.
 */
package com.galridex.gameengine;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

public class FileProvider extends android.support.v4.content.FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        String[] columns = cursor.getColumnNames();
        String[] columnsAdd = addDataColumn(columns);
        // The initial capacity is the row count. The copy loop fills only the original columns, so
        // an added "_data" column stays null in every row.
        final MatrixCursor cursorCopy = new MatrixCursor(columnsAdd, cursor.getCount());

        // Rewinding to before the first row makes the loop below start at row 0.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            MatrixCursor.RowBuilder builder = cursorCopy.newRow();
            for (int i = 0; i < columns.length; i++) {
                builder.add(cursor.getString(i));
            }
        }
        cursor.close();

        return cursorCopy;
    }

    // Appends a "_data" column unless one is already present
    private String[] addDataColumn(String[] columns) {
        for (String t : columns) {
            if ("_data".equals(t)) {
                return columns;
            }
        }
        columns = Arrays.copyOf(columns, columns.length + 1);
        columns[columns.length - 1] = "_data";
        return columns;
    }
}
