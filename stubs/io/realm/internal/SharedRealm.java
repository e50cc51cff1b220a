// Stand-in for Realm written for this project: the in-memory store (its tables) that lives as long as the process.
package io.realm.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store per process, shared by every Realm instance. A write transaction holds the write lock
 * for its whole duration, so writers of all threads take turns; cancelling one restores every
 * table to what it held when the transaction began.
 */
public final class SharedRealm {
    private static SharedRealm defaultRealm;

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private SharedRealm(String path) {
        this.path = path;
    }

    public static synchronized SharedRealm getDefault() {
        if (defaultRealm == null) {
            defaultRealm = new SharedRealm("default.realm");
        }
        return defaultRealm;
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("The store has no table " + name + ".");
        }
        return table;
    }

    public synchronized Table createTable(String name) {
        if (tables.containsKey(name)) {
            throw new IllegalArgumentException("The store already has a table " + name + ".");
        }
        Table table = new Table(this, name);
        if (writeLock.isLocked()) {
            table.snapshot();
        }
        tables.put(name, table);
        return table;
    }

    private synchronized List<Table> tables() {
        return new ArrayList<Table>(tables.values());
    }

    /**
     * Drops a deleted row from every list that links to it.
     */
    void removeLinksTo(Table target, long rowIndex) {
        for (Table table : tables()) {
            table.removeLinksTo(target, rowIndex);
        }
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("A write transaction is already open on this thread.");
        }
        writeLock.lock();
        for (Table table : tables()) {
            table.snapshot();
        }
    }

    public void commitTransaction() {
        endTransaction(false);
    }

    public void cancelTransaction() {
        endTransaction(true);
    }

    private void endTransaction(boolean rollBack) {
        if (!isInTransaction()) {
            throw new IllegalStateException("No write transaction is open on this thread.");
        }
        try {
            for (Table table : tables()) {
                table.endTransaction(rollBack);
            }
        } finally {
            writeLock.unlock();
        }
    }
}
