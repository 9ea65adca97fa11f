package com.mivorio.dev86290.app241495;

/**
 * Build flags. The Maven build makes no BuildConfig of its own, and it builds no debug variant.
 */
public final class BuildConfig
	{
	public static final boolean DEBUG = false;
	}
