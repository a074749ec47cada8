package com.mivorio.dev245803.app276390;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Ranks apps by their activity records:
// - The last matching record gives its full weight
// - Each earlier matching record counts 5% less than the match after it
final class AppRanker implements FeedListener {

    final RankingHost source;
    /**
     * Maps package name to app and is rebuilt on every parse; raw types, so values are cast when
     * read.
     */
    private final Map scores;

    private AppRanker(RankingHost source) {
        this.source = source;
        this.scores = new HashMap();
    }

    AppRanker(RankingHost source, byte marker) {
        this(source);
    }

    /**
     * Scores are rebuilt from scratch on every parse; the apps list is sorted in place by
     * RankedApp's own ordering.
     */
    @Override
    public void onFeedParsed(List apps, List activities) {
        // Reset all scores
        Map resetMap = scores;
        resetMap.clear();

        int count = apps.size();
        for (int i = 0; i < count; i++) {
            RankedApp app = (RankedApp) apps.get(i);
            // An app with no matching record keeps a score of 0.
            app.score = 0f;
            // Apps sharing a package name collapse to the last one; earlier ones keep a score of
            // 0.
            resetMap.put(app.resolveInfo.activityInfo.packageName, app);
        }

        // Walk the records from last to first; the weight starts at 1.0
        // and drops by 5% after each record that matches an app
        int activityCount = activities.size();
        float weight = 1f;
        // Example: three matching records from the end get weights 1.0, 0.95 and 0.9025, each
        // times the record's own weight.
        for (int j = activityCount - 1; j >= 0; j--) {
            WeightedActivity wa = (WeightedActivity) activities.get(j);
            // Records match by package only, so any component of a package scores for its app.
            RankedApp app = (RankedApp) resetMap.get(wa.component.getPackageName());
            if (app != null) {
                app.score += wa.weight * weight;
                // Weight decays only on matches, so records for unknown packages do not lower
                // later weights.
                weight *= 0.95f;
            }
        }

        // The apps list must hold only RankedApp, since the sort uses its compareTo.
        Collections.sort(apps);
    }
}
