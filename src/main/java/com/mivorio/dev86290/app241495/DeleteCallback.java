package com.mivorio.dev86290.app241495;

/**
 * Told whether FileDeleteTask removed its file.
 */
interface DeleteCallback
{
	void onDeleteResult(boolean success);
}
