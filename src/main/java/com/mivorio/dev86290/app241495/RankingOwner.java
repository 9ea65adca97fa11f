package com.mivorio.dev86290.app241495;

/**
 * What a {@link ResolveInfoRanker} ranks for.
 */
interface RankingOwner {
}
