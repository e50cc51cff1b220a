// Stand-in for Realm written for this project: what Realm and DynamicRealm share, one thread's view of the store.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.util.Collections;
import java.util.List;

/**
 * An instance belongs to the thread that opened it (c holds that thread's id) and may be used
 * only there and only until it is closed; b() checks both.
 */
public abstract class BaseRealm {
    /** What the next proxy constructed on this thread is bound to. */
    static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    final long c;
    final RealmSchema f;
    final SharedRealm sharedRealm;
    boolean closed;

    BaseRealm(SharedRealm sharedRealm) {
        this.c = Thread.currentThread().getId();
        this.sharedRealm = sharedRealm;
        this.f = new RealmSchema(sharedRealm);
    }

    public String getPath() {
        return sharedRealm.getPath();
    }

    void b() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
        if (c != Thread.currentThread().getId()) {
            throw new IllegalStateException("This Realm instance belongs to another thread.");
        }
    }

    static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields = Collections.emptyList();

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        BaseRealm a() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        public List<String> getExcludeFields() {
            return excludeFields;
        }

        public void clear() {
            set(null, null, null, false, Collections.<String>emptyList());
        }
    }
}
