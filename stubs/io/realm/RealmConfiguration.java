/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    static File defaultDirectory;

    private final File directory;
    private final String fileName;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final boolean deleteIfMigrationNeeded;
    private final Object[] modules;

    protected RealmConfiguration(File directory, String fileName, long schemaVersion, RealmMigration migration,
                                 boolean deleteIfMigrationNeeded, Object[] modules) {
        this.directory = directory;
        this.fileName = fileName;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
        this.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
        this.modules = modules;
    }

    public File getRealmDirectory() { return directory; }

    public String getRealmFileName() { return fileName; }

    public String getPath() { return new File(directory, fileName).getAbsolutePath(); }

    public long getSchemaVersion() { return schemaVersion; }

    public RealmMigration getMigration() { return migration; }

    public boolean shouldDeleteRealmIfMigrationNeeded() { return deleteIfMigrationNeeded; }

    Object[] getModules() { return modules; }

    @Override
    public boolean equals(Object o) {
        // Only the file path and schema version are compared, while Realm's configuration also
        // compares settings such as the migration and the delete-if-migration-needed flag.
        return o instanceof RealmConfiguration && o.getClass() == getClass()
                && getPath().equals(((RealmConfiguration) o).getPath())
                && schemaVersion == ((RealmConfiguration) o).schemaVersion;
    }

    @Override
    public int hashCode() { return getPath().hashCode(); }

    @Override
    public String toString() { return "RealmConfiguration(" + getPath() + ", schemaVersion " + schemaVersion + ")"; }

    public static class Builder {
        protected File directory;
        protected String fileName = "default.realm";
        protected long schemaVersion;
        protected RealmMigration migration;
        protected boolean deleteIfMigrationNeeded;
        protected Object[] modules = new Object[0];

        public Builder() {
            if (defaultDirectory == null) throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            directory = defaultDirectory;
        }

        public Builder name(String fileName) {
            if (fileName == null || fileName.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.fileName = fileName;
            return this;
        }

        public Builder directory(File directory) {
            if (directory == null) throw new IllegalArgumentException("Non-null 'dir' required.");
            if (directory.isFile()) throw new IllegalArgumentException("'dir' is a file, not a directory: " + directory);
            if (!directory.exists() && !directory.mkdirs()) throw new IllegalArgumentException("Could not create the specified directory: " + directory);
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher");
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) { this.migration = migration; return this; }

        public Builder deleteRealmIfMigrationNeeded() { this.deleteIfMigrationNeeded = true; return this; }

        /**
         * No check is made that the modules carry the RealmModule annotation, which Realm's
         * builder enforces with IllegalArgumentException.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            Object[] all = new Object[additionalModules.length + 1];
            all[0] = baseModule;
            System.arraycopy(additionalModules, 0, all, 1, additionalModules.length);
            this.modules = all;
            return this;
        }

        /**
         * The flag is ignored, so this stub never refuses a transaction on the UI thread, unlike
         * Realm, which by default throws for writes there.
         */
        public Builder allowWritesOnUiThread(boolean allow) { return this; }

        public Builder allowQueriesOnUiThread(boolean allow) { return this; }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName, schemaVersion, migration, deleteIfMigrationNeeded, modules);
        }
    }
}
