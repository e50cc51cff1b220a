// Stand-in for Realm written for this project: a list of model objects, either plain or a view of a list cell in the store.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A managed list reads and writes its LinkView; an object added to it that is not yet in the
 * store is copied in first (updating the stored one when its class has a primary key).
 */
public class RealmList<E extends RealmModel> extends AbstractList<E> {
    private final List<E> unmanaged;
    private final Class<E> clazz;
    private final LinkView view;
    private final BaseRealm realm;

    public RealmList() {
        this.unmanaged = new ArrayList<E>();
        this.clazz = null;
        this.view = null;
        this.realm = null;
    }

    public RealmList(Class<E> clazz, LinkView view, BaseRealm realm) {
        this.unmanaged = null;
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    public boolean isManaged() {
        return view != null;
    }

    @Override
    public E get(int location) {
        if (!isManaged()) {
            return unmanaged.get(location);
        }
        return ((Realm) realm).get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        if (!isManaged()) {
            return unmanaged.size();
        }
        realm.checkIfValid();
        return (int) view.size();
    }

    @Override
    public void add(int location, E object) {
        if (!isManaged()) {
            unmanaged.add(location, object);
            return;
        }
        realm.checkIfValid();
        E managed = ((Realm) realm).copyIn(object);
        view.insert(location, RealmObject.rowOf(managed).getIndex());
    }

    @Override
    public void clear() {
        if (!isManaged()) {
            unmanaged.clear();
            return;
        }
        realm.checkIfValid();
        view.clear();
    }
}
