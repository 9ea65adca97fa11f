package com.mivorio.dev86290.app241495;

/**
 * Stand-in for the third ad network that AdManager can rotate in (its service is not available here): an
 * {@link EmptyAdNetwork}: never enabled, it shows nothing.
 */
public final class NetworkGamma extends EmptyAdNetwork
	{
	}
