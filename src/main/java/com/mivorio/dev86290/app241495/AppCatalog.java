package com.mivorio.dev86290.app241495;

/**
 * What an {@link AppEntry} belongs to.
 */
final class AppCatalog
	{
	}
