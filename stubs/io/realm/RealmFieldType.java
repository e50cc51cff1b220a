// Stand-in for Realm written for this project: the kinds of column a table holds.
package io.realm;

public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, LIST
}
