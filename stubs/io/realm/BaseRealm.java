// Stand-in for Realm written for this project: what Realm and DynamicRealm share, one thread's view of the store.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.util.Collections;
import java.util.List;

/**
 * An instance belongs to the thread that opened it (threadId holds that thread's id) and may be
 * used only there and only until it is closed; checkIfValid() checks both.
 */
public abstract class BaseRealm {
    /** What the next proxy constructed on this thread is bound to. */
    static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    final long threadId;
    final RealmSchema schema;
    final SharedRealm sharedRealm;
    boolean closed;

    BaseRealm(SharedRealm sharedRealm) {
        this.threadId = Thread.currentThread().getId();
        this.sharedRealm = sharedRealm;
        this.schema = new RealmSchema(sharedRealm);
    }

    public String getPath() {
        return sharedRealm.getPath();
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
        if (threadId != Thread.currentThread().getId()) {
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

        BaseRealm getRealm() {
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
