/*
 * Holds the stats of one ad request: its start and stop times, whether it filled or was
 * interrupted, and one JSON entry per network request. AdRequestControllerTest shows collectStats
 * filling one of these and handing it to onCollectStats.
 */
package com.appodeal.ads.stats;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RequestStats {

    /**
     * Returns a new, empty object on each call.
     */
    public static AdStats createStats() {
        return new AdStats();
    }

    /**
     * The stats of one ad request: its times, its outcome and the stats of each network request.
     */
    public static class AdStats {

        /**
         * The times and flags keep Java's defaults, 0 and false, until they are set.
         */
        private long startedAt;
        private long stoppedAt;
        private boolean filled;
        private boolean interrupted;
        /**
         * Entries stay in the order they were added, and the getter returns this list itself, so
         * callers can change it.
         */
        private final List<JSONObject> requestStats = new ArrayList<>();

        public void setStartedAt(long startedAt) {
            this.startedAt = startedAt;
        }

        public void setStoppedAt(long stoppedAt) {
            this.stoppedAt = stoppedAt;
        }

        public void setFilled(boolean filled) {
            this.filled = filled;
        }

        public void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }

        public void addRequestStats(JSONObject stats) {
            requestStats.add(stats);
        }

        public long getStartedAt() {
            return startedAt;
        }

        public long getStoppedAt() {
            return stoppedAt;
        }

        public boolean isFilled() {
            return filled;
        }

        public boolean isInterrupted() {
            return interrupted;
        }

        public List<JSONObject> getRequestStats() {
            return requestStats;
        }
    }
}
