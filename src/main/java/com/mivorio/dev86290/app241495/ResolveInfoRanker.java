/*
 * Scores candidate activities by how often and how recently their packages appear in the usage
 * history, then sorts the candidates.
 */
package com.mivorio.dev86290.app241495;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveInfoRanker implements RankingCallback {
    private final Map packageScores;
    final RankingOwner owner;

    private ResolveInfoRanker(RankingOwner owner) {
        this.owner = owner;
        packageScores = new HashMap();
    }

    @Override
    public final void rank(List list, List history) {
        Map packageScoreMap;
        int ix;

        String packageName;
        ResolveScore resolveScore;
        float weight;

        packageScoreMap = packageScores;
        // The map is reused across calls, so it is cleared first. If two candidates share a
        // package, only the later one is mapped and the earlier keeps score 0.
        packageScoreMap.clear();

        final int size = list.size();
        for (ix = 0; ix < size; ix++) {
            resolveScore = (ResolveScore) list.get(ix);
            resolveScore.value = 0F;

            packageName = resolveScore.info.activityInfo.packageName;
            packageScoreMap.put(packageName, resolveScore);
        }

        // Newer usage records count more; each older one weighs 5% less
        weight = 1.0F;
        // The decay advances only on records that match a candidate; three matching records of
        // weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
        for (ix = history.size() - 1; ix >= 0; ix--) {
            ActivityUsage activityUsage = (ActivityUsage) history.get(ix);
            resolveScore = (ResolveScore) packageScoreMap.get(activityUsage.component.getPackageName());

            if (resolveScore != null) {
                resolveScore.value += (activityUsage.weight * weight);
                weight *= 0.95F;
            }
        }

        // Sorting uses ResolveScore's natural ordering.
        Collections.sort(list);
    }
    ResolveInfoRanker(RankingOwner owner, byte tag) {
        this(owner);
    }
}
