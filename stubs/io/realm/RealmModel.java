// Stand-in for Realm written for this project: the marker interface of every class the store keeps.
package io.realm;

public interface RealmModel {
}
