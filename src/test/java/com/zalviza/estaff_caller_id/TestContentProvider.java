/*
 * A ContentProvider whose query answers from whatever function the test stored in rows, ignoring
 * every other argument. Tests set rows and then register the provider under the authority they
 * need, either the call log or contacts, so the app's reads get the test's cursor.
 */
package com.zalviza.estaff_caller_id;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.function.Function;

// A provider of the phone's (call log, contacts) that answers each query through the test's rows.
public class TestContentProvider extends ContentProvider {

    /**
     * Static because Robolectric creates the provider instance itself; if a test leaves it null,
     * query throws a NullPointerException.
     */
    static Function<Uri, Cursor> rows;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, so the cursor comes back exactly as
        // the test built it.
        return rows.apply(uri);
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
        // Nothing is ever stored: insert returns null, and delete and update report zero rows
        // changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
