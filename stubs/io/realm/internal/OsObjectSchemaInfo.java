// Stand-in for Realm written for this project: the properties a model class declares, from which its table is made.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {
    private final String className;
    private final List<Property> properties;

    private OsObjectSchemaInfo(String className, List<Property> properties) {
        this.className = className;
        this.properties = properties;
    }

    /**
     * Makes the table "class_" + class name with one column per property, in declaration order.
     * The tables that list properties link to must already exist.
     */
    public Table createTable(SharedRealm sharedRealm) {
        Table table = sharedRealm.createTable("class_" + className);
        for (Property property : properties) {
            long column;
            if (property.linkedClassName != null) {
                column = table.addColumnLink(property.type, property.name, sharedRealm.getTable("class_" + property.linkedClassName));
            } else {
                column = table.addColumn(property.type, property.name, !property.required);
            }
            if (property.indexed) {
                table.addSearchIndex(column);
            }
            if (property.primaryKey) {
                table.setPrimaryKey(column);
            }
        }
        return table;
    }

    private static final class Property {
        final String name;
        final RealmFieldType type;
        final boolean primaryKey;
        final boolean indexed;
        final boolean required;
        final String linkedClassName;

        Property(String name, RealmFieldType type, boolean primaryKey, boolean indexed, boolean required, String linkedClassName) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.indexed = indexed;
            this.required = required;
            this.linkedClassName = linkedClassName;
        }
    }

    public static class Builder {
        private final String className;
        private final List<Property> properties = new ArrayList<Property>();

        public Builder(String className) {
            this.className = className;
        }

        public Builder addProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            properties.add(new Property(name, type, isPrimaryKey, isIndexed, isRequired, null));
            return this;
        }

        public Builder addLinkedProperty(String name, RealmFieldType type, String linkedClassName) {
            properties.add(new Property(name, type, false, false, false, linkedClassName));
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, new ArrayList<Property>(properties));
        }
    }
}
