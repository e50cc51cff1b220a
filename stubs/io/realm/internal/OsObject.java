// Stand-in for Realm written for this project: creates rows keyed by their primary key.
package io.realm.internal;

public final class OsObject {

    private OsObject() {
    }

    /**
     * Adds a row holding primaryKeyValue in the table's primary key column; a value already held
     * by another row is refused.
     */
    public static long createRowWithPrimaryKey(Table table, Object primaryKeyValue) {
        if (!table.hasPrimaryKey()) {
            throw new IllegalStateException(table.getName() + " has no primary key.");
        }
        long column = table.getPrimaryKey();
        if (table.findFirst(column, primaryKeyValue) != -1) {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        long row = table.addEmptyRow();
        table.set(column, row, primaryKeyValue);
        return row;
    }
}
