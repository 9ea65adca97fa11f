package com.mivorio.dev86290.app241495;

import android.os.Environment;

/**
 * External storage checks made before the audio cache writes or deletes files.
 */
final class PermissionChecker
{
	private PermissionChecker() { }

	static boolean isExternalStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean hasStoragePermission()
	{
		return isExternalStorageAvailable();
	}
}
