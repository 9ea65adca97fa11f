/*
 * Answers two connectivity questions: whether Wi-Fi is connected, asked of the system
 * ConnectivityManager, and whether any non-loopback network interface is up, asked of Java's
 * interface list.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

final class NetworkUtils
{
	private NetworkUtils() { }

	static boolean isWifiConnected(final Context context)
	{
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null network info, as on a device without Wi-Fi, counts as not connected.
		return info != null && info.isConnected();
	}

	/** Some network interface other than loopback is up. */
	static boolean isNetworkAvailable()
	{
		try
		{
			for( NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()) )
				if( ni.isUp() && !ni.isLoopback() )
					return true;
		}
		catch( SocketException e )
		{
			// no interfaces to list
		}
		// Reached when no interface qualifies or when listing them failed.
		return false;
	}
}
