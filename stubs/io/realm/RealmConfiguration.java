// Stand-in for Realm written for this project: the settings the store is opened with (its migration).
package io.realm;

/**
 * Held as the default configuration; the in-memory store has no file of an older schema version, so the
 * migration is kept but never run.
 */
public class RealmConfiguration {
    private final RealmMigration migration;

    private RealmConfiguration(RealmMigration migration) {
        this.migration = migration;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private RealmMigration migration;

        /** The in-memory store has only the current schema, so the version is not kept. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(migration);
        }
    }
}
