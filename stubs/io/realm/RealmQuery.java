// Stand-in for Realm written for this project: a query over one table of the store; its conditions must all hold.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private static final int ANY_OF = 0;
    private static final int CONTAINS = 1;
    private static final int AT_LEAST = 2;
    private static final int AT_MOST = 3;

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    static long column(Table table, String fieldName) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName() + ".");
        }
        return column;
    }

    private RealmQuery<E> add(String fieldName, int kind, Object... values) {
        realm.checkIfValid();
        conditions.add(new Condition(column(table, fieldName), kind, values));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, ANY_OF, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, ANY_OF, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, ANY_OF, value);
    }

    /**
     * An empty array adds a condition that no row meets, so the query finds nothing, unlike Realm,
     * which throws IllegalArgumentException for empty values.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, ANY_OF, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, ANY_OF, (Object[]) values);
    }

    /**
     * Case-sensitive substring match; a null value never matches.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, CONTAINS, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return add(fieldName, AT_LEAST, value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return add(fieldName, AT_MOST, value);
    }

    public RealmResults<E> findAll() {
        // The rows are gathered once here, so the results keep that list and do not follow later
        // changes, unlike Realm, whose results stay live.
        return new RealmResults<E>(realm, clazz, find(false));
    }

    public E findFirst() {
        List<Long> rows = find(true);
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }

    private List<Long> find(boolean firstOnly) {
        realm.checkIfValid();
        List<Long> rows = new ArrayList<Long>();
        synchronized (table) {
            for (long row = 0; row < table.size() && !(firstOnly && !rows.isEmpty()); row++) {
                if (table.isAttached(row) && matches(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private boolean matches(long row) {
        for (Condition condition : conditions) {
            if (!condition.holds(table.get(condition.column, row))) {
                return false;
            }
        }
        return true;
    }

    private static final class Condition {
        final long column;
        final int kind;
        final List<Object> values = new ArrayList<Object>();

        Condition(long column, int kind, Object[] values) {
            this.column = column;
            this.kind = kind;
            for (Object value : values) {
                this.values.add(Table.normalize(value));
            }
        }

        boolean holds(Object cell) {
            switch (kind) {
                case ANY_OF:
                    return values.contains(cell);
                case CONTAINS:
                    return cell != null && ((String) cell).contains((String) values.get(0));
                case AT_LEAST:
                    return cell != null && (Long) cell >= (Long) values.get(0);
                default:
                    return cell != null && (Long) cell <= (Long) values.get(0);
            }
        }
    }
}
