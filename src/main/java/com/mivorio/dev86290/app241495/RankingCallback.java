package com.mivorio.dev86290.app241495;

import java.util.List;

/**
 * Orders a list of {@link ResolveScore}s by a history of {@link ActivityUsage}s.
 */
interface RankingCallback {
    void rank(List list, List history);
}
