package com.elbevik.relaxpig.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: one
 * in-memory table of files with MediaStore's columns, where .../images/... Uris see the images
 * (media_type 1), .../video/... Uris the videos (3) and .../file Uris all, and a Uri that ends in
 * an id its one row. A query answers with the given projection, selection, sort order and page; an
 * insert notifies the new row's Uri, as the device does, and a row without _data gets a file in
 * the app's cache, which openFile opens. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {
    /** Row ids are never reused within a process, as on a device. */
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, _size INTEGER, width INTEGER, height INTEGER, orientation INTEGER,"
                + " duration INTEGER, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT)");
        return true;
    }

    private static int mediaType(Uri uri) {
        return uri.getPath().contains("/video/") ? 3 : uri.getPath().contains("/images/") ? 1 : 0;
    }

    private static boolean isRow(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    /** The selection narrowed to the Uri's media type and row, whose arguments come first. */
    private static String where(Uri uri, String selection) {
        String where = (mediaType(uri) == 0 ? "media_type >= ?" : "media_type = ?") + (isRow(uri) ? " AND _id = ?" : "");
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        int own = isRow(uri) ? 2 : 1;
        String[] args = new String[own + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(mediaType(uri));
        if (isRow(uri)) {
            args[1] = uri.getLastPathSegment();
        }
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, own, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    /** The device's media store also pages: its "android:query-arg-sql-limit" reads "N offset M". */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        String limit = queryArgs == null ? null : queryArgs.getString("android:query-arg-sql-limit");
        if (limit == null) {
            return super.query(uri, projection, queryArgs, signal);
        }
        String[] page = limit.split(" offset ");
        return db.query("files", projection, where(uri, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args(uri, queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)), null, null,
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), page[1] + "," + page[0]);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = NEXT_ID.incrementAndGet();
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        row.put("media_type", mediaType(uri));
        if (!row.containsKey("_data")) {
            row.put("_data", new File(getContext().getCacheDir(), "media-" + id).getPath());
        }
        db.insert("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }
}
