/*
 * Wraps one String in a Realm object; the public field and the realmGet$/realmSet$ accessors read
 * and write that same value.
 */
package com.zalrodor.components.models;

import io.realm.RealmObject;

public class RealmString extends RealmObject {

    public RealmString() {
    }

    public String string;

    public String realmGet$string() {
        return string;
    }

    public void realmSet$string(String string) {
        this.string = string;
    }
}
