package com.torsavia.splashbanner2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the package installer read a downloaded package that stays private to the app: the install
 * intent hands it content://(package).download/(file name) with a read grant.
 */
public class DownloadProvider extends ContentProvider
{
	/**
	 * For "app one.apk" the URI ends in "/app%20one.apk". getLastPathSegment in openFile decodes
	 * it back to the file name.
	 */
	public static Uri uri(Context context, String fileName)
	{
		return Uri.parse("content://" + context.getPackageName() + ".download/" + Uri.encode(fileName));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// a file of the app's own files folder only: getFileStreamPath takes no path separator
		File file = getContext().getFileStreamPath(uri.getLastPathSegment());
		if(!file.isFile())
			throw new FileNotFoundException(uri.toString());
		// The file is opened read-only whatever mode the caller asks for.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		// Every URI reports the package archive type, because this provider serves only downloaded
		// packages.
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate()
	{
		// Nothing to set up, since each openFile call resolves its file on its own.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
