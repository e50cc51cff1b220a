// Stand-in for Realm written for this project: one table of the in-memory store, rows of cells by column index.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cells hold Long (INTEGER), Boolean, String or, for a LIST column, the row's LinkView. A deleted
 * row leaves a null slot, so row indices never change. Every change needs the current thread to
 * hold the store's write transaction.
 */
public class Table {
    /** Tables handed out by native pointer: the index here is the pointer. */
    private static final List<Table> nativeTables = new ArrayList<Table>();

    private final SharedRealm sharedRealm;
    private final String name;
    private final long nativePtr;
    private final List<Column> columns = new ArrayList<Column>();
    private List<Object[]> rows = new ArrayList<Object[]>();
    private long primaryKey = -1;
    private List<Object[]> savedRows;
    private Map<LinkView, List<Long>> savedLinks;

    Table(SharedRealm sharedRealm, String name) {
        this.sharedRealm = sharedRealm;
        this.name = name;
        synchronized (nativeTables) {
            nativePtr = nativeTables.size();
            nativeTables.add(this);
        }
    }

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        final Table target;
        boolean indexed;

        Column(String name, RealmFieldType type, boolean nullable, Table target) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.target = target;
        }
    }

    public synchronized long addColumn(RealmFieldType type, String name, boolean isNullable) {
        return addColumn(new Column(name, type, isNullable, null));
    }

    public synchronized long addColumnLink(RealmFieldType type, String name, Table target) {
        return addColumn(new Column(name, type, false, target));
    }

    private long addColumn(Column column) {
        if (getColumnIndex(column.name) != -1) {
            throw new IllegalArgumentException(name + " already has a column " + column.name + ".");
        }
        columns.add(column);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) != null) {
                Object[] cells = Arrays.copyOf(rows.get(i), columns.size());
                cells[columns.size() - 1] = defaultValue(column);
                rows.set(i, cells);
            }
        }
        return columns.size() - 1;
    }

    private Object defaultValue(Column column) {
        if (column.type == RealmFieldType.LIST) {
            return new LinkView(this, column.target);
        }
        if (column.nullable) {
            return null;
        }
        return column.type == RealmFieldType.INTEGER ? (Object) 0L : column.type == RealmFieldType.BOOLEAN ? (Object) false : "";
    }

    /**
     * Only a flag is set, and lookups still scan every row, unlike Realm, which builds a search
     * index on the column.
     */
    public synchronized void addSearchIndex(long columnIndex) {
        column(columnIndex).indexed = true;
    }

    public synchronized void setPrimaryKey(long columnIndex) {
        column(columnIndex);
        primaryKey = columnIndex;
    }

    private Column column(long columnIndex) {
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            throw new IllegalArgumentException(name + " has no column " + columnIndex + ".");
        }
        return columns.get((int) columnIndex);
    }

    public String getName() {
        return name;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public synchronized long getColumnCount() {
        return columns.size();
    }

    public synchronized long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized String getColumnName(long columnIndex) {
        return column(columnIndex).name;
    }

    public synchronized RealmFieldType getColumnType(long columnIndex) {
        return column(columnIndex).type;
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return column(columnIndex).nullable;
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return column(columnIndex).indexed;
    }

    public synchronized Table getLinkTarget(long columnIndex) {
        return column(columnIndex).target;
    }

    public synchronized boolean hasPrimaryKey() {
        return primaryKey != -1;
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * True when both tables have the same column names and types in the same order.
     */
    public boolean hasSameSchema(Table other) {
        if (getColumnCount() != other.getColumnCount()) {
            return false;
        }
        for (long i = 0; i < getColumnCount(); i++) {
            if (!getColumnName(i).equals(other.getColumnName(i)) || getColumnType(i) != other.getColumnType(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The number of row slots, deleted rows included; see isAttached.
     */
    public synchronized long size() {
        return rows.size();
    }

    public synchronized boolean isAttached(long rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size() && rows.get((int) rowIndex) != null;
    }

    public UncheckedRow getUncheckedRow(long rowIndex) {
        return new UncheckedRow(this, rowIndex);
    }

    private Object[] cells(long rowIndex) {
        if (!isAttached(rowIndex)) {
            throw new IllegalStateException("Row " + rowIndex + " of " + name + " has been deleted or never existed.");
        }
        return rows.get((int) rowIndex);
    }

    void checkWrite() {
        if (!sharedRealm.isInTransaction()) {
            throw new IllegalStateException("Cannot change " + name + " outside of a write transaction.");
        }
    }

    public synchronized long addEmptyRow() {
        checkWrite();
        Object[] cells = new Object[columns.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = defaultValue(columns.get(i));
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    public void removeRow(long rowIndex) {
        synchronized (this) {
            checkWrite();
            cells(rowIndex);
            rows.set((int) rowIndex, null);
        }
        sharedRealm.removeLinksTo(this, rowIndex);
    }

    synchronized void removeLinksTo(Table target, long rowIndex) {
        for (int c = 0; c < columns.size(); c++) {
            if (columns.get(c).target == target) {
                for (Object[] cells : rows) {
                    if (cells != null) {
                        ((LinkView) cells[c]).removeTarget(rowIndex);
                    }
                }
            }
        }
    }

    public synchronized Object get(long columnIndex, long rowIndex) {
        column(columnIndex);
        return cells(rowIndex)[(int) columnIndex];
    }

    public synchronized void set(long columnIndex, long rowIndex, Object value) {
        checkWrite();
        Column column = column(columnIndex);
        if (column.type == RealmFieldType.LIST) {
            throw new IllegalArgumentException("Column " + column.name + " of " + name + " is a list; change it through its LinkView.");
        }
        if (value == null && !column.nullable) {
            throw new IllegalArgumentException("Column " + column.name + " of " + name + " cannot hold null.");
        }
        // The value's type is not checked against the column's, so a String can be stored in an
        // INTEGER column, unlike Realm, which throws IllegalArgumentException for a value of the
        // wrong type.
        cells(rowIndex)[(int) columnIndex] = normalize(value);
    }

    /**
     * Integers of every width are kept and compared as Long.
     */
    public static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    public synchronized long findFirst(long columnIndex, Object value) {
        column(columnIndex);
        Object wanted = normalize(value);
        for (int i = 0; i < rows.size(); i++) {
            Object[] cells = rows.get(i);
            if (cells != null && (wanted == null ? cells[(int) columnIndex] == null : wanted.equals(cells[(int) columnIndex]))) {
                return i;
            }
        }
        return -1;
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstNull(long columnIndex) {
        return findFirst(columnIndex, null);
    }

    /**
     * isDefault is ignored in this stub, as in the other setters below, so a default write is
     * stored like any other, unlike Realm, which records it as a default value.
     */
    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setLong(long columnIndex, long rowIndex, long value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        set(columnIndex, rowIndex, null);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmException("Primary key value already exists: " + value);
    }

    synchronized void snapshot() {
        savedRows = new ArrayList<Object[]>();
        savedLinks = new IdentityHashMap<LinkView, List<Long>>();
        for (Object[] cells : rows) {
            savedRows.add(cells == null ? null : cells.clone());
            for (int c = 0; cells != null && c < cells.length; c++) {
                if (cells[c] instanceof LinkView) {
                    savedLinks.put((LinkView) cells[c], ((LinkView) cells[c]).copyTargets());
                }
            }
        }
    }

    /**
     * A rollback brings back rows and list contents but not columns, search indexes or a primary
     * key added since the snapshot, unlike Realm, which also undoes schema changes.
     */
    synchronized void endTransaction(boolean rollBack) {
        if (rollBack && savedRows != null) {
            rows = savedRows;
            for (Map.Entry<LinkView, List<Long>> saved : savedLinks.entrySet()) {
                saved.getKey().restoreTargets(saved.getValue());
            }
        }
        savedRows = null;
        savedLinks = null;
    }

    /**
     * Pointers here are indices into nativeTables, and tables stay listed for the life of the
     * process, unlike Realm, where they are native addresses.
     */
    private static Table table(long nativeTablePtr) {
        synchronized (nativeTables) {
            return nativeTables.get((int) nativeTablePtr);
        }
    }

    public static long nativeFindFirstString(long nativeTablePtr, long columnIndex, String value) {
        return table(nativeTablePtr).findFirstString(columnIndex, value);
    }

    public static long nativeFindFirstNull(long nativeTablePtr, long columnIndex) {
        return table(nativeTablePtr).findFirstNull(columnIndex);
    }

    public static long nativeGetLinkView(long nativeTablePtr, long columnIndex, long rowIndex) {
        return ((LinkView) table(nativeTablePtr).get(columnIndex, rowIndex)).getNativePtr();
    }

    public static void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value, boolean isDefault) {
        table(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetLong(long nativeTablePtr, long columnIndex, long rowIndex, long value, boolean isDefault) {
        table(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        table(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex, boolean isDefault) {
        table(nativeTablePtr).set(columnIndex, rowIndex, null);
    }
}
