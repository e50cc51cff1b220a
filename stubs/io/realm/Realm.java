// Stand-in for Realm written for this project: a thread's handle on the in-memory object store of the process.
package io.realm;

import android.content.Context;

import com.zalrodor.components.models.OfflineArtistModel;
import com.zalrodor.components.models.OfflineTrackModel;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getDefaultInstance gives each thread one instance over the process-wide store, counted: it is
 * closed by as many close() calls as it was got. OfflineTrackModel and OfflineArtistModel objects
 * are copied in and out through their proxies; the other model classes through their fields, and
 * a managed object of such a class carries the values its row had when it was handed out.
 */
public class Realm extends BaseRealm {
    private static final ThreadLocal<Realm> instances = new ThreadLocal<Realm>();
    private static RealmConfiguration defaultConfiguration;

    private int references;

    private Realm(SharedRealm sharedRealm) {
        super(sharedRealm);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The store is in memory, so there is nothing to set up from the context.
     */
    public static void init(Context context) {
    }

    /**
     * A null configuration is stored as it is here, unlike Realm, which throws
     * IllegalArgumentException when it is given null.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * This gives null until setDefaultConfiguration is called, because init here sets no default.
     * In Realm, init sets a default configuration, so this is non-null once init has run.
     */
    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * No configuration is read here: an instance is handed out even when no default configuration
     * was set, and neither its schema version nor its migration is ever applied. Realm instead
     * throws IllegalStateException when no default configuration exists, and opens the store with
     * that configuration.
     */
    public static Realm getDefaultInstance() {
        Realm realm = instances.get();
        if (realm == null) {
            realm = new Realm(SharedRealm.getDefault());
            instances.set(realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        checkIfValid();
        if (--references > 0) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
        instances.remove();
    }

    public boolean isInTransaction() {
        return sharedRealm.isInTransaction();
    }

    public void beginTransaction() {
        checkIfValid();
        sharedRealm.beginTransaction();
    }

    public void commitTransaction() {
        checkIfValid();
        sharedRealm.commitTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        sharedRealm.cancelTransaction();
    }

    /**
     * Runs the transaction and commits it; if it throws, everything it changed is undone and the
     * exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null.");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copyOrUpdate(object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(checkHasPrimaryKey(object), true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /**
     * A null iterable throws NullPointerException in the loop here, unlike Realm, which returns an
     * empty list for null.
     */
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<RealmModel, RealmObjectProxy> cache = new HashMap<RealmModel, RealmObjectProxy>();
        List<E> managed = new ArrayList<E>();
        for (E object : objects) {
            managed.add(copyOrUpdate(checkHasPrimaryKey(object), true, cache));
        }
        return managed;
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return detach(checkCopyable(realmObject), 0, new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>());
    }

    /**
     * A null iterable throws NullPointerException in the loop here, unlike Realm, which returns an
     * empty list for null.
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache = new HashMap<RealmModel, RealmObjectProxy.CacheData<RealmModel>>();
        List<E> copies = new ArrayList<E>();
        for (E realmObject : realmObjects) {
            copies.add(detach(checkCopyable(realmObject), 0, cache));
        }
        return copies;
    }

    /**
     * The table of a model class.
     */
    Table getTable(Class<? extends RealmModel> clazz) {
        return schema.table(clazz);
    }

    /**
     * Adds a row holding primaryKeyValue and returns the proxy bound to it.
     */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        long row = OsObject.createRowWithPrimaryKey(getTable(clazz), primaryKeyValue);
        return bind(clazz, row, acceptDefaultValue, excludeFields);
    }

    /**
     * The managed object for a row of the class's table.
     */
    <E extends RealmModel> E get(Class<E> clazz, long rowIndex) {
        checkIfValid();
        return bind(clazz, rowIndex, false, Collections.<String>emptyList());
    }

    /**
     * The object itself when it is already in the store, otherwise its copy there (updating the
     * stored one when its class has a primary key).
     */
    <E extends RealmModel> E copyIn(E object) {
        return copyOrUpdate(object, object != null && getTable(modelClass(object)).hasPrimaryKey(), new HashMap<RealmModel, RealmObjectProxy>());
    }

    private <E extends RealmModel> E bind(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        Table table = getTable(clazz);
        ColumnInfo columnInfo = schema.getColumnInfo(clazz);
        if (columnInfo == null) {
            E object = newInstance(clazz);
            ((RealmObject) object).realm = this;
            ((RealmObject) object).row = table.getUncheckedRow(rowIndex);
            fill(object, table.getUncheckedRow(rowIndex), 0, null);
            return object;
        }
        RealmObjectContext context = objectContext.get();
        context.set(this, table.getUncheckedRow(rowIndex), columnInfo, acceptDefaultValue, excludeFields);
        try {
            return clazz.cast(clazz == OfflineTrackModel.class ? new OfflineTrackModelRealmProxy() : new OfflineArtistModelRealmProxy());
        } finally {
            context.clear();
        }
    }

    private <E extends RealmModel> E checkHasPrimaryKey(E object) {
        if (object != null && !getTable(modelClass(object)).hasPrimaryKey()) {
            throw new IllegalArgumentException(modelClass(object).getSimpleName() + " has no primary key, so it cannot be updated.");
        }
        return object;
    }

    private <E extends RealmModel> E checkCopyable(E object) {
        checkIfValid();
        if (object == null || !RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return object;
    }

    private static Class<? extends RealmModel> modelClass(RealmModel object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return clazz.asSubclass(RealmModel.class);
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create a " + clazz.getName() + ".", e);
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copyOrUpdate(E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object instanceof OfflineTrackModel) {
            return (E) OfflineTrackModelRealmProxy.copyOrUpdate(this, (OfflineTrackModel) object, update, cache);
        }
        if (object instanceof OfflineArtistModel) {
            return (E) OfflineArtistModelRealmProxy.copyOrUpdate(this, (OfflineArtistModel) object, update, cache);
        }
        if (RealmObject.isManaged(object) && RealmObject.realmOf(object).getPath().equals(getPath())) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Table table = getTable(clazz);
        try {
            Field keyField = null;
            for (Field field : RealmSchema.fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    keyField = field;
                }
            }
            Object key = keyField == null ? null : keyField.get(object);
            long row = keyField == null ? -1 : table.findFirst(table.getPrimaryKey(), key);
            if (row == -1) {
                row = keyField == null ? table.addEmptyRow() : OsObject.createRowWithPrimaryKey(table, key);
            } else if (!update) {
                Table.throwDuplicatePrimaryKeyException(key);
            }
            for (Field field : RealmSchema.fields(clazz)) {
                long column = table.getColumnIndex(field.getName());
                if (field.equals(keyField)) {
                    continue;
                }
                if (field.getType() != RealmList.class) {
                    table.set(column, row, field.get(object));
                    continue;
                }
                // Links are replaced by the list's objects, each copied in with the same update flag.
                LinkView links = table.getUncheckedRow(row).getLinkList(column);
                links.clear();
                RealmList<RealmModel> items = (RealmList<RealmModel>) field.get(object);
                for (int i = 0; items != null && i < items.size(); i++) {
                    links.add(RealmObject.rowOf(copyOrUpdate(items.get(i), update, cache)).getIndex());
                }
            }
            return get(clazz, row);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read the fields of " + clazz.getName() + ".", e);
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E detach(E object, int depth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (object instanceof OfflineTrackModel) {
            return (E) OfflineTrackModelRealmProxy.createDetachedCopy((OfflineTrackModel) object, depth, Integer.MAX_VALUE, cache);
        }
        if (object instanceof OfflineArtistModel) {
            return (E) OfflineArtistModelRealmProxy.createDetachedCopy((OfflineArtistModel) object, depth, Integer.MAX_VALUE, cache);
        }
        E copy = newInstance((Class<E>) object.getClass());
        fill(copy, RealmObject.rowOf(object), depth, cache);
        return copy;
    }

    /**
     * Sets the fields of target from the row. A list field gets the row's managed list, or, when
     * a cache is given, an unmanaged list of unmanaged copies of its objects.
     */
    @SuppressWarnings("unchecked")
    private void fill(Object target, Row row, int depth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Table table = row.getTable();
        try {
            for (Field field : RealmSchema.fields(target.getClass())) {
                long column = table.getColumnIndex(field.getName());
                if (field.getType() != RealmList.class) {
                    Object value = table.get(column, row.getIndex());
                    boolean narrow = field.getType() == int.class || field.getType() == Integer.class;
                    field.set(target, narrow && value != null ? (Object) ((Long) value).intValue() : value);
                    continue;
                }
                RealmList<RealmModel> list = new RealmList<RealmModel>((Class<RealmModel>) RealmSchema.elementType(field), row.getLinkList(column), this);
                if (cache != null) {
                    RealmList<RealmModel> copies = new RealmList<RealmModel>();
                    for (RealmModel item : list) {
                        copies.add(detach(item, depth + 1, cache));
                    }
                    list = copies;
                }
                field.set(target, list);
            }
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot set the fields of " + target.getClass().getName() + ".", e);
        }
    }
}
