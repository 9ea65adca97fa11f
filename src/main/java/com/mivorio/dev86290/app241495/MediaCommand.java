package com.mivorio.dev86290.app241495;

/**
 * Commands a player may or may not support for its current source (see AudioPlayer.supports).
 */
enum MediaCommand
{
	SEEK_TO
}
