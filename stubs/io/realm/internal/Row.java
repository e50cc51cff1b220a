// Stand-in for Realm written for this project: one row of a table, read and written by column index.
package io.realm.internal;

public interface Row {

    Table getTable();

    long getIndex();

    /**
     * False once the row has been deleted or its creation rolled back.
     */
    boolean isAttached();

    String getString(long columnIndex);

    long getLong(long columnIndex);

    boolean getBoolean(long columnIndex);

    LinkView getLinkList(long columnIndex);

    void setString(long columnIndex, String value);

    void setLong(long columnIndex, long value);

    void setBoolean(long columnIndex, boolean value);

    void setNull(long columnIndex);
}
