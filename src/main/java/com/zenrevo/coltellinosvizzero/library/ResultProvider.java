package com.zenrevo.coltellinosvizzero.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the mail app that the user picks read the result page that Send writes to the app's
 * private files, through the read permission the mail intent grants. It serves that one file.
 */
public class ResultProvider extends ContentProvider {

	// The name Send writes the result page under, in the app's private files.
	public static String fileName(Context context) {
		return context.getPackageName() + "_result.html";
	}

	private File resultFile() {
		return new File(getContext().getFilesDir(), fileName(getContext()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(resultFile(), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {resultFile().getName(), resultFile().length()});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "text/html";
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
