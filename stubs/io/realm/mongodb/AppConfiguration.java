/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb;

import io.realm.mongodb.sync.SyncClientResetStrategy;

public class AppConfiguration {
    private final String appId;
    private final SyncClientResetStrategy resetStrategy;

    AppConfiguration(String appId, SyncClientResetStrategy resetStrategy) {
        this.appId = appId;
        this.resetStrategy = resetStrategy;
    }

    public String getAppId() { return appId; }

    public SyncClientResetStrategy getDefaultSyncClientResetStrategy() { return resetStrategy; }

    public static class Builder {
        private final String appId;
        private SyncClientResetStrategy resetStrategy;

        public Builder(String appId) {
            if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("Non-empty 'appId' required.");
            this.appId = appId;
        }

        public Builder defaultSyncClientResetStrategy(SyncClientResetStrategy strategy) {
            this.resetStrategy = strategy;
            return this;
        }

        public AppConfiguration build() { return new AppConfiguration(appId, resetStrategy); }
    }
}
