/*
 * Stores scanned paths in a list, and each path's index is the id of the content Uri handed back.
 * query can then return the path for an id in a one-column DATA cursor. call ignores its method
 * and extras and always appends, so scanning one path twice yields two ids. The other provider
 * operations do nothing and report no rows.
 */
package com.zentenia.app_photoeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store, as far as the system uses it here: a scanned file gets a content Uri,
 * whose DATA column gives the file's path back.
 */
public class HostMediaStore extends ContentProvider {

    private final List<String> paths = new ArrayList<String>();

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        paths.add(path);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        // Projection, selection and sort order are ignored; only the id at the end of the Uri
        // picks the row.
        cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri)) });
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as ready; it needs no setup.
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
