// Stand-in for Realm written for this project: the schema of one stored class, as a migration changes it.
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {
    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /**
     * Adds a column; existing rows get 0, false or null in it. Primitive types make a column that
     * cannot hold null.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        table.addColumn(RealmSchema.typeOf(fieldType), fieldName, !fieldType.isPrimitive());
        return this;
    }
}
