/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import io.realm.RealmConfiguration;
import io.realm.mongodb.User;
import java.io.File;

/** The configuration of a user's synced Realm: a local file in the user's own folder. */
public class SyncConfiguration extends RealmConfiguration {
    private final User user;
    private final SyncSession.ErrorHandler errorHandler;

    SyncConfiguration(File directory, long schemaVersion, Object[] modules, User user, SyncSession.ErrorHandler errorHandler) {
        super(directory, "default.realm", schemaVersion, null, false, modules);
        this.user = user;
        this.errorHandler = errorHandler;
    }

    public User getUser() { return user; }

    public SyncSession.ErrorHandler getErrorHandler() { return errorHandler; }

    public SubscriptionSet subscriptionSet() { return new SubscriptionSet(); }

    public static class Builder extends RealmConfiguration.Builder {
        private final User user;
        private SyncSession.ErrorHandler errorHandler;

        public Builder(User user) {
            if (user == null || !user.isLoggedIn()) throw new IllegalArgumentException("User not authenticated or authentication expired.");
            this.user = user;
            directory(new File(new File(directory, "mongodb-realm"), user.getApp().getConfiguration().getAppId() + File.separator + user.getId()));
        }

        @Override
        public Builder schemaVersion(long schemaVersion) {
            super.schemaVersion(schemaVersion);
            return this;
        }

        @Override
        public Builder modules(Object baseModule, Object... additionalModules) {
            super.modules(baseModule, additionalModules);
            return this;
        }

        public Builder errorHandler(SyncSession.ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        @Override
        public SyncConfiguration build() { return new SyncConfiguration(directory, schemaVersion, modules, user, errorHandler); }
    }
}
