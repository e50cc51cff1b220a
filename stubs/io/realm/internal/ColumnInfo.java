// Stand-in for Realm written for this project: the column indices of one model class in its table.
package io.realm.internal;

import io.realm.RealmFieldType;

/**
 * Subclasses keep one index per field; copy(ColumnInfo, ColumnInfo) copies them and copy(boolean)
 * makes a copy.
 */
public abstract class ColumnInfo {

    protected ColumnInfo(int columnCount) {
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
    }

    /**
     * The index of the named column, or -1 when the table has none; the type is checked by the
     * callers' own validation.
     */
    protected final long addColumnDetails(Table table, String columnName, RealmFieldType columnType) {
        return table.getColumnIndex(columnName);
    }

    protected abstract ColumnInfo copy(boolean mutable);

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
