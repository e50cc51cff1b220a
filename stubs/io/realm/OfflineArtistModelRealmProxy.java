// Stand-in for Realm written for this project: binds an OfflineArtistModel to its row of the store and copies artists in and out.
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zalrodor.components.models.OfflineArtistModel;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds an artist object to one row of the store and moves artists between plain objects, JSON and
 * stored rows. realm$injectObjectContext has to run before any accessor, because it takes the
 * realm, row and column indices from the thread's object context. Getters check the realm, then
 * read the row; setters write it, and guid is set only when the row is created. copyOrUpdate, the
 * JSON methods and insert/insertOrUpdate find or create the row by guid, then copy nameAr and
 * nameEn into it.
 */
public class OfflineArtistModelRealmProxy extends OfflineArtistModel implements RealmObjectProxy {

    static final class OfflineArtistModelColumnInfo extends ColumnInfo {
        long guid;
        long nameAr;
        long nameEn;

        OfflineArtistModelColumnInfo(Table table) {
            super(3);
            guid = addColumnDetails(table, "guid", RealmFieldType.STRING);
            nameAr = addColumnDetails(table, "nameAr", RealmFieldType.STRING);
            nameEn = addColumnDetails(table, "nameEn", RealmFieldType.STRING);
        }

        OfflineArtistModelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected ColumnInfo copy(boolean mutable) {
            return new OfflineArtistModelColumnInfo(this, mutable);
        }

        @Override
        protected void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            OfflineArtistModelColumnInfo src = (OfflineArtistModelColumnInfo) rawSrc;
            OfflineArtistModelColumnInfo dst = (OfflineArtistModelColumnInfo) rawDst;
            dst.guid = src.guid;
            dst.nameAr = src.nameAr;
            dst.nameEn = src.nameEn;
        }
    }

    private OfflineArtistModelColumnInfo columnInfo;
    private ProxyState<OfflineArtistModel> proxyState;

    OfflineArtistModelRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (OfflineArtistModelColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<OfflineArtistModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    private String readString(long column) {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(column);
    }

    /**
     * While the object is under construction a value is written only if the context accepts
     * default values.
     */
    private void writeString(long column, String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
        }
        Row row = proxyState.getRow$realm();
        row.getTable().set(column, row.getIndex(), value);
    }

    @Override
    public String realmGet$guid() {
        return readString(columnInfo.guid);
    }

    /**
     * The primary key is written only when the row is created.
     */
    @Override
    public void realmSet$guid(String value) {
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'guid' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$nameAr() {
        return readString(columnInfo.nameAr);
    }

    @Override
    public void realmSet$nameAr(String value) {
        writeString(columnInfo.nameAr, value);
    }

    @Override
    public String realmGet$nameEn() {
        return readString(columnInfo.nameEn);
    }

    @Override
    public void realmSet$nameEn(String value) {
        writeString(columnInfo.nameEn, value);
    }

    /**
     * An artist already in this store is returned as it is; otherwise a new row is made, or, with
     * update, the row holding the same guid is overwritten.
     */
    public static OfflineArtistModel copyOrUpdate(Realm realm, OfflineArtistModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        BaseRealm owner = RealmObject.realmOf(object);
        if (owner != null && owner.threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (owner != null && owner.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (OfflineArtistModel) cached;
        }
        Table table = realm.getTable(OfflineArtistModel.class);
        long row = update ? table.findFirst(table.getPrimaryKey(), object.realmGet$guid()) : -1;
        OfflineArtistModel managed = row == -1
                ? realm.createObjectInternal(OfflineArtistModel.class, object.realmGet$guid(), false, Collections.<String>emptyList())
                : realm.get(OfflineArtistModel.class, row);
        cache.put(object, (RealmObjectProxy) managed);
        managed.realmSet$nameAr(object.realmGet$nameAr());
        managed.realmSet$nameEn(object.realmGet$nameEn());
        return managed;
    }

    public static OfflineArtistModel createDetachedCopy(OfflineArtistModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // An artist links to nothing, so a copy made at any depth is complete.
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(realmObject);
        if (cached != null) {
            return (OfflineArtistModel) cached.object;
        }
        OfflineArtistModel copy = new OfflineArtistModel();
        cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, copy));
        copy.realmSet$guid(realmObject.realmGet$guid());
        copy.realmSet$nameAr(realmObject.realmGet$nameAr());
        copy.realmSet$nameEn(realmObject.realmGet$nameEn());
        return copy;
    }

    /**
     * Fields missing from the JSON keep their stored value when an existing artist is updated.
     */
    public static OfflineArtistModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        if (!json.has("guid")) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'guid'.");
        }
        String guid = json.isNull("guid") ? null : json.getString("guid");
        Table table = realm.getTable(OfflineArtistModel.class);
        long row = update ? table.findFirst(table.getPrimaryKey(), guid) : -1;
        OfflineArtistModel object = row == -1
                ? realm.createObjectInternal(OfflineArtistModel.class, guid, true, Collections.<String>emptyList())
                : realm.get(OfflineArtistModel.class, row);
        if (json.has("nameAr")) {
            object.realmSet$nameAr(json.isNull("nameAr") ? null : json.getString("nameAr"));
        }
        if (json.has("nameEn")) {
            object.realmSet$nameEn(json.isNull("nameEn") ? null : json.getString("nameEn"));
        }
        return object;
    }

    public static OfflineArtistModel createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        OfflineArtistModel object = new OfflineArtistModel();
        boolean hasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!name.equals("guid") && !name.equals("nameAr") && !name.equals("nameEn")) {
                reader.skipValue();
                continue;
            }
            String value = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                value = reader.nextString();
            }
            if (name.equals("guid")) {
                object.realmSet$guid(value);
                hasPrimaryKey = true;
            } else if (name.equals("nameAr")) {
                object.realmSet$nameAr(value);
            } else {
                object.realmSet$nameEn(value);
            }
        }
        reader.endObject();
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'guid'.");
        }
        return realm.copyToRealm(object);
    }

    /**
     * Unlike Realm's insert, which throws when a row with the same primary key already exists,
     * this one does no lookup by guid before creating the row.
     */
    public static long insert(Realm realm, OfflineArtistModel object, Map<RealmModel, Long> cache) {
        return write(realm, object, cache, false);
    }

    public static long insertOrUpdate(Realm realm, OfflineArtistModel object, Map<RealmModel, Long> cache) {
        return write(realm, object, cache, true);
    }

    private static long write(Realm realm, OfflineArtistModel object, Map<RealmModel, Long> cache, boolean update) {
        BaseRealm owner = RealmObject.realmOf(object);
        if (owner != null && owner.getPath().equals(realm.getPath())) {
            return RealmObject.rowOf(object).getIndex();
        }
        Table table = realm.getTable(OfflineArtistModel.class);
        OfflineArtistModelColumnInfo info = (OfflineArtistModelColumnInfo) realm.schema.getColumnInfo(OfflineArtistModel.class);
        long row = update ? table.findFirst(info.guid, object.realmGet$guid()) : -1;
        if (row == -1) {
            row = OsObject.createRowWithPrimaryKey(table, object.realmGet$guid());
        }
        cache.put(object, row);
        table.set(info.nameAr, row, object.realmGet$nameAr());
        table.set(info.nameEn, row, object.realmGet$nameEn());
        return row;
    }
}
