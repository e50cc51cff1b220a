// Stand-in for Realm written for this project: the store seen by class name, as a migration sees it.
package io.realm;

import io.realm.internal.SharedRealm;

public class DynamicRealm extends BaseRealm {

    DynamicRealm(SharedRealm sharedRealm) {
        super(sharedRealm);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
