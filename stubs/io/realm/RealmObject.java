// Stand-in for Realm written for this project: the base of the model classes; a managed one is bound to a row of the store.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * Proxies (RealmObjectProxy) keep their realm and row in their ProxyState. A managed object of a
 * class stored through its fields holds them here; its fields are read from the row when it is
 * handed out.
 */
public abstract class RealmObject implements RealmModel {
    transient BaseRealm realm;
    transient Row row;

    static BaseRealm realmOf(RealmModel object) {
        if (object instanceof RealmObjectProxy) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
        }
        return ((RealmObject) object).realm;
    }

    static Row rowOf(RealmModel object) {
        if (object instanceof RealmObjectProxy) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm();
        }
        return ((RealmObject) object).row;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return realmOf(object) != null;
    }

    /**
     * An unmanaged object is always valid; a managed one while its realm is open and its row
     * exists.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        BaseRealm realm = realmOf(object);
        return realm == null || (!realm.closed && rowOf(object).isAttached());
    }

    public boolean isValid() {
        return isValid(this);
    }

    public void deleteFromRealm() {
        BaseRealm realm = realmOf(this);
        if (realm == null) {
            throw new IllegalArgumentException("This object is not managed by Realm, so it cannot be removed.");
        }
        realm.checkIfValid();
        Row row = rowOf(this);
        row.getTable().removeRow(row.getIndex());
    }
}
