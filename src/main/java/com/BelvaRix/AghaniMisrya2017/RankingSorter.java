/*
 * Scores candidate activities by past use. Each call resets every item's weight to 0, indexes the
 * items by package name, adds history weights with a decaying factor, and sorts the items by their
 * natural ordering.
 */
package com.BelvaRix.AghaniMisrya2017;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements ListsCallback {

    final ActivityChooserModel resolver;
    private final Map scores;

    private RankingSorter(ActivityChooserModel resolver) {
        this.resolver = resolver;
        this.scores = new HashMap();
    }

    public final void onListsReady(List items, List history) {
        Map byPackage = this.scores;
        // The map is cleared and reused on each call. Two items from one package leave only the
        // later one in the map, so only that one is credited.
        byPackage.clear();
        int i = items.size();
        for (int j = 0; j < i; j++) {
            WeightedResolveInfo info = (WeightedResolveInfo) items.get(j);
            info.weight = 0.0F;
            byPackage.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Newest history entries count most, each older one 5% less.
        float f = 1.0F;
        for (int k = history.size() - 1; k >= 0; k--) {
            ComponentWeight record = (ComponentWeight) history.get(k);
            WeightedResolveInfo info = (WeightedResolveInfo) byPackage.get(record.activity.getPackageName());
            // The factor shrinks only on matched entries. Example: weights 1, 2, 3 from oldest to
            // newest, all in one package, give 3 + 0.95*2 + 0.9025*1 = 5.8025.
            if ((info != null)) {
                info.weight += f * record.weight;
                f *= 0.95F;
            }
        }
        Collections.sort(items);
    }

    /**
     * The byte argument only selects this constructor and is ignored.
     */
    RankingSorter(ActivityChooserModel resolver, byte unused) {
        this(resolver);
    }
}
