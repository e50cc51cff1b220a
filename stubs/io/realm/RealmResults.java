// Stand-in for Realm written for this project: the rows a query found, handed out as managed objects.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isValid() {
        return !realm.closed;
    }

    /**
     * Deletes every row found; false when there was none.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        if (rows.isEmpty()) {
            return false;
        }
        Table table = realm.getTable(clazz);
        for (long row : rows) {
            if (table.isAttached(row)) {
                table.removeRow(row);
            }
        }
        rows.clear();
        return true;
    }

    /**
     * The same rows in ascending order of the field; null sorts first, equal values keep their
     * order.
     */
    public RealmResults<E> sort(String fieldName) {
        realm.checkIfValid();
        final Table table = realm.getTable(clazz);
        final long column = RealmQuery.column(table, fieldName);
        List<Long> sorted = new ArrayList<Long>(rows);
        Collections.sort(sorted, new Comparator<Long>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Long left, Long right) {
                Comparable<Object> a = (Comparable<Object>) table.get(column, left);
                Object b = table.get(column, right);
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : -1) : 1;
                }
                return a.compareTo(b);
            }
        });
        return new RealmResults<E>(realm, clazz, sorted);
    }
}
