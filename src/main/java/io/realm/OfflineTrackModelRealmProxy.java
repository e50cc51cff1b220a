package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zalrodor.components.models.OfflineArtistModel;
import com.zalrodor.components.models.OfflineTrackModel;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTrackModelRealmProxy extends com.zalrodor.components.models.OfflineTrackModel
    implements RealmObjectProxy, OfflineTrackModelRealmProxyInterface {

    /**
     * One field per column, in the order of the 15 columns named in the constructor below. idIndex
     * belongs to the primary key "id", and artistsIndex to the artists link list. Adding a field
     * means updating the count passed to super, the copy in copy(ColumnInfo, ColumnInfo),
     * FIELD_NAMES, the schema, validateTable's expected count of 15, and every copy, insert and
     * toString method.
     */
    static final class OfflineTrackModelColumnInfo extends ColumnInfo {
        /**
         * Index of the nameEn column. Like each index field below, it is filled by the first
         * constructor from the column name or copied in copy(ColumnInfo, ColumnInfo), and every
         * accessor of the proxy addresses the row through it.
         */
        long nameEnIndex;
        long nameArIndex;
        long coverImageIndex;
        long idIndex;
        long guidIndex;
        long albumGuidIndex;
        long orderIndex;
        /**
         * Index of the LIST column that holds links to OfflineArtistModel rows. realmGet$artists
         * and the insert methods open a LinkView at this index rather than reading a value from
         * it.
         */
        long artistsIndex;
        long albumNameEnIndex;
        long albumNameArIndex;
        long isAdIndex;
        long streamingURLIndex;
        long downloadedIndex;
        long dateDownloadedIndex;
        long trackTypeIndex;

        /**
         * Each index comes from addColumnDetails, called with the column's name and expected type,
         * so the position is looked up by name in table. validateTable builds one of these before
         * it runs its column checks.
         */
        OfflineTrackModelColumnInfo(SharedRealm realm, Table table) {
            // 15 equals the number of addColumnDetails calls below, and it has to change whenever
            // one is added or removed.
            super(15);
            this.nameEnIndex = addColumnDetails(table, "nameEn", RealmFieldType.STRING);
            this.nameArIndex = addColumnDetails(table, "nameAr", RealmFieldType.STRING);
            this.coverImageIndex = addColumnDetails(table, "coverImage", RealmFieldType.STRING);
            this.idIndex = addColumnDetails(table, "id", RealmFieldType.STRING);
            this.guidIndex = addColumnDetails(table, "guid", RealmFieldType.STRING);
            this.albumGuidIndex = addColumnDetails(table, "albumGuid", RealmFieldType.STRING);
            this.orderIndex = addColumnDetails(table, "order", RealmFieldType.INTEGER);
            // artists is registered with type LIST. validateTable separately checks that the
            // column's link target has the same schema as class_OfflineArtistModel.
            this.artistsIndex = addColumnDetails(table, "artists", RealmFieldType.LIST);
            this.albumNameEnIndex = addColumnDetails(table, "albumNameEn", RealmFieldType.STRING);
            this.albumNameArIndex = addColumnDetails(table, "albumNameAr", RealmFieldType.STRING);
            this.isAdIndex = addColumnDetails(table, "isAd", RealmFieldType.BOOLEAN);
            this.streamingURLIndex = addColumnDetails(table, "streamingURL", RealmFieldType.STRING);
            this.downloadedIndex = addColumnDetails(table, "downloaded", RealmFieldType.BOOLEAN);
            this.dateDownloadedIndex = addColumnDetails(table, "dateDownloaded", RealmFieldType.INTEGER);
            this.trackTypeIndex = addColumnDetails(table, "trackType", RealmFieldType.STRING);
        }

        /**
         * Copy constructor: the indices are duplicated through copy(src, this), so any field left
         * out of that method stays 0 in the copy.
         */
        OfflineTrackModelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Produces an independent copy through the copy constructor, which calls the two-argument
         * copy below to duplicate every index.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new OfflineTrackModelColumnInfo(this, mutable);
        }

        /**
         * Copies all 15 indices from rawSrc to rawDst field by field. Both casts throw
         * ClassCastException if either argument is some other ColumnInfo subclass.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final OfflineTrackModelColumnInfo src = (OfflineTrackModelColumnInfo) rawSrc;
            final OfflineTrackModelColumnInfo dst = (OfflineTrackModelColumnInfo) rawDst;
            dst.nameEnIndex = src.nameEnIndex;
            dst.nameArIndex = src.nameArIndex;
            dst.coverImageIndex = src.coverImageIndex;
            dst.idIndex = src.idIndex;
            dst.guidIndex = src.guidIndex;
            dst.albumGuidIndex = src.albumGuidIndex;
            dst.orderIndex = src.orderIndex;
            dst.artistsIndex = src.artistsIndex;
            dst.albumNameEnIndex = src.albumNameEnIndex;
            dst.albumNameArIndex = src.albumNameArIndex;
            dst.isAdIndex = src.isAdIndex;
            dst.streamingURLIndex = src.streamingURLIndex;
            dst.downloadedIndex = src.downloadedIndex;
            dst.dateDownloadedIndex = src.dateDownloadedIndex;
            dst.trackTypeIndex = src.trackTypeIndex;
        }
    }

    /**
     * Column positions for this proxy's table. It is assigned only in realm$injectObjectContext
     * and used by each accessor to address the row.
     */
    private OfflineTrackModelColumnInfo columnInfo;
    /**
     * Realm, row and construction flags of this object. It stays null until
     * realm$injectObjectContext runs, and that null is how the method detects a second call.
     */
    private ProxyState<OfflineTrackModel> proxyState;
    /**
     * Wrapper around the row's artists LinkView. The first realmGet$artists call creates it and
     * later calls return the same instance, so all callers share one RealmList per proxy.
     */
    private RealmList<OfflineArtistModel> artistsRealmList;
    /**
     * Built once when the class is initialised. It does not read FIELD_NAMES, so its place ahead
     * of the static block below does not matter.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Field names in the same order as the columns in OfflineTrackModelColumnInfo and the schema.
     * The list is wrapped read-only, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("nameEn");
        fieldNames.add("nameAr");
        fieldNames.add("coverImage");
        fieldNames.add("id");
        fieldNames.add("guid");
        fieldNames.add("albumGuid");
        fieldNames.add("order");
        fieldNames.add("artists");
        fieldNames.add("albumNameEn");
        fieldNames.add("albumNameAr");
        fieldNames.add("isAd");
        fieldNames.add("streamingURL");
        fieldNames.add("downloaded");
        fieldNames.add("dateDownloaded");
        fieldNames.add("trackType");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Takes no arguments because the realm, row and column info come from the thread-local
     * context. A caller binds one with BaseRealm.objectContext.set(...) before calling new and
     * clears it in a finally block afterwards.
     */
    OfflineTrackModelRealmProxy() {
        // realm$injectObjectContext has to fill proxyState before this body runs, or this line
        // dereferences null. Marking construction finished moves the setters from their
        // construction branch to the direct row writes.
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info, acceptDefaultValue flag and excluded field names out of
     * BaseRealm.objectContext for the current thread. Because of the null test on proxyState, the
     * copy happens at most once per proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was set with this class's column info, as the callers here
        // do through realm.schema.getColumnInfo(OfflineTrackModel.class). Any other info type
        // throws ClassCastException at this point.
        this.columnInfo = (OfflineTrackModelColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<OfflineTrackModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue and excludeFields matter only while isUnderConstruction is true,
        // which is when the setters consult them.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the nullable string straight from the row. checkIfValid runs first, so a read on a
     * realm that fails that check throws before the row is touched. The other String getters take
     * the same two steps with their own index.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$nameEn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameEnIndex);
    }

    /**
     * Has three paths. During construction a write is either dropped or made through the table
     * with a trailing true flag. After construction checkIfValid runs and the row's own setNull or
     * setString is used. A null Java string always becomes a column null, never an empty string.
     */
    @Override
    public void realmSet$nameEn(String value) {
        if (proxyState.isUnderConstruction()) {
            // With acceptDefaultValue false the value is dropped, so a write made before
            // construction finishes leaves the stored column unchanged.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the write goes through row.getTable() with the row's index and a
            // final true flag, while the branch below calls the row's own setters. No checkIfValid
            // is done on this path.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameEnIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.nameEnIndex, row.getIndex(), value, true);
            return;
        }
        // Past construction the realm is checked first, so a write on a realm that fails
        // checkIfValid throws and leaves the column unchanged.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameEnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameEnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$nameAr() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameArIndex);
    }

    /**
     * nameAr, coverImage, guid, albumGuid, albumNameEn, albumNameAr, streamingURL and trackType
     * all repeat realmSet$nameEn's three paths with their own column index.
     */
    @Override
    public void realmSet$nameAr(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameArIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.nameArIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameArIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameArIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$coverImage() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.coverImageIndex);
    }

    @Override
    public void realmSet$coverImage(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.coverImageIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.coverImageIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.coverImageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.coverImageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * value is ignored even during construction. The id reaches the row only through
     * realm.createObjectInternal(...) in copy and createOrUpdateUsingJsonObject.
     */
    @Override
    public void realmSet$id(String value) {
        // The primary key is only set while the object is being constructed.
        if (!proxyState.isUnderConstruction()) {
            // The validity check runs before the throw, so an invalid realm reports its own error
            // rather than the primary-key message.
            proxyState.getRealm$realm().checkIfValid();
            // Any call after construction throws, even with the value the row already holds, and
            // during construction the call does nothing. createDetachedCopy and
            // createUsingJsonStream call realmSet$id on objects made with new OfflineTrackModel(),
            // so they use the plain model's own setter, not this one.
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$guid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.guidIndex);
    }

    @Override
    public void realmSet$guid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.guidIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.guidIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.guidIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.guidIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$albumGuid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.albumGuidIndex);
    }

    @Override
    public void realmSet$albumGuid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.albumGuidIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.albumGuidIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.albumGuidIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.albumGuidIndex, value);
    }

    /**
     * order is stored in a 64-bit INTEGER column and read back with getLong.
     */
    @Override
    public int realmGet$order() {
        proxyState.getRealm$realm().checkIfValid();
        // The cast keeps only the low 32 bits, so a stored 4294967297 (2^32 + 1) comes back as 1.
        // Values written through realmSet$order start as int, so they always fit.
        return (int) proxyState.getRow$realm().getLong(columnInfo.orderIndex);
    }

    /**
     * There is no null branch because order is a primitive int, matching the non-nullable column
     * that validateTable insists on.
     */
    @Override
    public void realmSet$order(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The int widens to long for setLong, so any int round-trips through realmGet$order
            // unchanged.
            row.getTable().setLong(columnInfo.orderIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.orderIndex, value);
    }

    /**
     * Returns a live RealmList over the row's link list rather than a snapshot. checkIfValid still
     * runs on every call, including those served from the cached list.
     */
    @Override
    public RealmList<OfflineArtistModel> realmGet$artists() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (artistsRealmList != null) {
            return artistsRealmList;
        } else {
            // Only on the first call is the LinkView fetched from the row at artistsIndex and
            // wrapped together with OfflineArtistModel.class and the realm that owns the row.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.artistsIndex);
            artistsRealmList = new RealmList<OfflineArtistModel>(OfflineArtistModel.class, linkView, proxyState.getRealm$realm());
            return artistsRealmList;
        }
    }

    /**
     * Replaces the whole artists link list. During construction the call can be skipped, and an
     * unmanaged list is first rebuilt from managed items. Every path that reaches the common code
     * clears the stored links before adding the new ones.
     */
    @Override
    public void realmSet$artists(RealmList<OfflineArtistModel> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // When artists is in excludeFields, construction leaves the list alone.
            // createOrUpdateUsingJsonObject puts "artists" there whenever the JSON carries that
            // key, so the JSON's list is the one that ends up stored.
            if (proxyState.getExcludeFields$realm().contains("artists")) {
                return;
            }
            // An unmanaged list is rebuilt: null and already managed items are added as they are,
            // and each unmanaged item is stored first with realm.copyToRealm. The cast to Realm
            // throws ClassCastException if the proxy's realm is another BaseRealm type.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<OfflineArtistModel> original = value;
                value = new RealmList<OfflineArtistModel>();
                for (OfflineArtistModel item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Unlike the scalar setters, the construction path does not return early here; it falls
        // through to this common code.
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.artistsIndex);
        // The links are cleared before the new elements are checked. A null value therefore leaves
        // an empty list, and an element rejected below leaves only the elements before it linked.
        links.clear();
        if (value == null) {
            return;
        }
        RealmObjectProxy linkedObject;
        for (RealmModel linkedModel : value) {
            // Each element has to be a managed, still valid object, so a plain OfflineArtistModel
            // reaching this point throws IllegalArgumentException.
            if (!(RealmObject.isManaged(linkedModel) && RealmObject.isValid(linkedModel))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            linkedObject = (RealmObjectProxy) linkedModel;
            // Realm instances are compared by identity, so an object from another Realm instance
            // is refused even when both open the same file.
            if (linkedObject.realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the target row's index is stored, which links to the existing artist row
            // instead of copying it.
            links.add(linkedObject.realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$albumNameEn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.albumNameEnIndex);
    }

    @Override
    public void realmSet$albumNameEn(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.albumNameEnIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.albumNameEnIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.albumNameEnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.albumNameEnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$albumNameAr() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.albumNameArIndex);
    }

    @Override
    public void realmSet$albumNameAr(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.albumNameArIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.albumNameArIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.albumNameArIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.albumNameArIndex, value);
    }

    /**
     * isAd, downloaded and dateDownloaded are primitives backed by non-nullable columns, so their
     * getters never meet a null and their setters have no null branch.
     */
    @Override
    public boolean realmGet$isAd() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isAdIndex);
    }

    /**
     * Has two paths only. A construction write goes through the table with the trailing true flag
     * or is dropped; any other write goes through the row after checkIfValid.
     */
    @Override
    public void realmSet$isAd(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isAdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isAdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$streamingURL() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.streamingURLIndex);
    }

    @Override
    public void realmSet$streamingURL(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.streamingURLIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.streamingURLIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.streamingURLIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.streamingURLIndex, value);
    }

    @Override
    public boolean realmGet$downloaded() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.downloadedIndex);
    }

    @Override
    public void realmSet$downloaded(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.downloadedIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.downloadedIndex, value);
    }

    /**
     * Returned without a cast, so the full 64-bit value survives, unlike realmGet$order.
     */
    @Override
    public long realmGet$dateDownloaded() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.dateDownloadedIndex);
    }

    @Override
    public void realmSet$dateDownloaded(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.dateDownloadedIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.dateDownloadedIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$trackType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.trackTypeIndex);
    }

    @Override
    public void realmSet$trackType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.trackTypeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.trackTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.trackTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.trackTypeIndex, value);
    }

    /**
     * Describes the expected table with one property per column, in FIELD_NAMES order. The flags
     * line up with validateTable: id's two true flags match its primary-key and search-index
     * checks. The final true on order, isAd, downloaded and dateDownloaded matches the checks that
     * those columns are not nullable.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder schemaBuilder = new OsObjectSchemaInfo.Builder("OfflineTrackModel");
        schemaBuilder.addProperty("nameEn", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("nameAr", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("coverImage", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("id", RealmFieldType.STRING, true, true, false);
        schemaBuilder.addProperty("guid", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("albumGuid", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("order", RealmFieldType.INTEGER, false, false, true);
        // artists is declared as a link list to the OfflineArtistModel class rather than with
        // nullability flags.
        schemaBuilder.addLinkedProperty("artists", RealmFieldType.LIST, "OfflineArtistModel");
        schemaBuilder.addProperty("albumNameEn", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("albumNameAr", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("isAd", RealmFieldType.BOOLEAN, false, false, true);
        schemaBuilder.addProperty("streamingURL", RealmFieldType.STRING, false, false, false);
        schemaBuilder.addProperty("downloaded", RealmFieldType.BOOLEAN, false, false, true);
        schemaBuilder.addProperty("dateDownloaded", RealmFieldType.INTEGER, false, false, true);
        schemaBuilder.addProperty("trackType", RealmFieldType.STRING, false, false, false);
        return schemaBuilder.build();
    }

    /**
     * Hands out the instance built at class initialisation instead of rebuilding it on each call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Checks an existing file's class_OfflineTrackModel table against this class and returns the
     * column indices for it. Each mismatch throws RealmMigrationNeededException carrying the file
     * path. The checks run in order: table present, column count, primary key, each column's
     * presence, type and nullability in field order, then the artists link target.
     */
    public static OfflineTrackModelColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The table has to exist already; a file without it needs a migration before this class
        // can be used.
        if (!sharedRealm.hasTable("class_OfflineTrackModel")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'OfflineTrackModel' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_OfflineTrackModel");
        // Worked cases for the count check: 15 columns pass silently and 14 always throw. 16 logs
        // a debug line and continues when allowExtraColumns is true, and throws when it is false.
        final long columnCount = table.getColumnCount();
        if (columnCount != 15) {
            if (columnCount < 15) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 15 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 15 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 15 but was " + columnCount);
            }
        }
        // Maps each existing column name to its type, so the checks below can test presence and
        // type by name whatever the column's position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-column checks so the primary-key and nullability tests can use its
        // indices.
        final OfflineTrackModelColumnInfo columnInfo = new OfflineTrackModelColumnInfo(sharedRealm, table);

        // The file must already define a primary key, and it must be the id column (idIndex). A
        // key on any other column is rejected with the old column's name in the message.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        } else {
            // Compares the table's primary-key column with the index of id. The message names the
            // column that currently holds the key, read back with getColumnName.
            if (table.getPrimaryKey() != columnInfo.idIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field id");
            }
        }

        if (!columnTypes.containsKey("nameEn")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'nameEn' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nameEn") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'nameEn' in existing Realm file.");
        }
        // String columns have to accept nulls in the file, because the setters store a null Java
        // string as a column null, so a non-nullable nameEn column is rejected. The same rule
        // applies to every String column below.
        if (!table.isColumnNullable(columnInfo.nameEnIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'nameEn' is required. Either set @Required to field 'nameEn' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("nameAr")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'nameAr' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nameAr") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'nameAr' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameArIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'nameAr' is required. Either set @Required to field 'nameAr' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("coverImage")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'coverImage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("coverImage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'coverImage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.coverImageIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'coverImage' is required. Either set @Required to field 'coverImage' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // id has to be nullable too, so a null primary key is possible. The lookups in
        // createOrUpdateUsingJsonObject, copyOrUpdate and the insert methods handle that case with
        // findFirstNull.
        if (!table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // Besides being nullable, id has to carry a search index, matching the second true flag
        // given for id in createExpectedObjectSchemaInfo.
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("guid")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'guid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("guid") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'guid' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.guidIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'guid' is required. Either set @Required to field 'guid' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("albumGuid")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'albumGuid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("albumGuid") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'albumGuid' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.albumGuidIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'albumGuid' is required. Either set @Required to field 'albumGuid' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("order")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'order' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("order") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'order' in existing Realm file.");
        }
        // Primitives follow the reverse rule: order, isAd, downloaded and dateDownloaded are
        // rejected if their columns accept nulls, because their int, boolean and long fields
        // cannot hold one.
        if (table.isColumnNullable(columnInfo.orderIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'order' does support null values in the existing Realm file. Use corresponding boxed type for field 'order' or migrate using RealmObjectSchema.setNullable().");
        }

        // The artists checks verify three things in turn: a LIST column, the presence of
        // class_OfflineArtistModel, and a link target with that table's schema.
        if (!columnTypes.containsKey("artists")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'artists'");
        }
        if (columnTypes.get("artists") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'OfflineArtistModel' for field 'artists'");
        }
        if (!sharedRealm.hasTable("class_OfflineArtistModel")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_OfflineArtistModel' for field 'artists'");
        }
        Table artistsTable = sharedRealm.getTable("class_OfflineArtistModel");
        // hasSameSchema compares the table the links point at with class_OfflineArtistModel. On
        // failure the message shows both table names.
        if (!table.getLinkTarget(columnInfo.artistsIndex).hasSameSchema(artistsTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'artists': '" + table.getLinkTarget(columnInfo.artistsIndex).getName() + "' expected - was '" + artistsTable.getName() + "'");
        }

        if (!columnTypes.containsKey("albumNameEn")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'albumNameEn' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("albumNameEn") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'albumNameEn' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.albumNameEnIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'albumNameEn' is required. Either set @Required to field 'albumNameEn' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("albumNameAr")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'albumNameAr' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("albumNameAr") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'albumNameAr' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.albumNameArIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'albumNameAr' is required. Either set @Required to field 'albumNameAr' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isAd")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isAd' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isAd") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isAd' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isAdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isAd' does support null values in the existing Realm file. Use corresponding boxed type for field 'isAd' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("streamingURL")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'streamingURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("streamingURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'streamingURL' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.streamingURLIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'streamingURL' is required. Either set @Required to field 'streamingURL' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("downloaded")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'downloaded' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("downloaded") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'downloaded' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.downloadedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'downloaded' does support null values in the existing Realm file. Use corresponding boxed type for field 'downloaded' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("dateDownloaded")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'dateDownloaded' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dateDownloaded") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'dateDownloaded' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dateDownloadedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'dateDownloaded' does support null values in the existing Realm file. Use corresponding boxed type for field 'dateDownloaded' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("trackType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'trackType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("trackType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'trackType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.trackTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'trackType' is required. Either set @Required to field 'trackType' or migrate using RealmObjectSchema.setNullable().");
        }

        // Reached only when every check has passed; the caller gets the indices the constructor
        // resolved, with no further adjustment.
        return columnInfo;
    }

    /**
     * The same name validateTable looks up: the class name with the class_ prefix.
     */
    public static String getTableName() {
        return "class_OfflineTrackModel";
    }

    /**
     * Returns the read-only list from the static block, so all callers share one instance.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Fills a row from a JSONObject. With update true, an existing row with the same id is reused;
     * otherwise, or when none exists, a new row is created with the JSON id. Absent keys leave a
     * column alone and JSON null clears a String column. JSON null on a primitive field throws
     * IllegalArgumentException after the earlier fields have already been written.
     */
    @SuppressWarnings("cast")
    public static OfflineTrackModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The capacity is 1 because artists is the only field that can be excluded. Listing it
        // keeps construction from setting the list the JSON is about to fill.
        final List<String> excludeFields = new ArrayList<String>(1);
        if (json.has("artists")) {
            excludeFields.add("artists");
        }
        OfflineTrackModel obj = null;
        if (update) {
            Table table = realm.getTable(OfflineTrackModel.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            // org.json's isNull is also true for an absent key. With update true, a JSON object
            // without id therefore matches a row whose key is null, if one exists. Both finders
            // return -1 when nothing matches, which leaves obj null and falls through to creation.
            if (json.isNull("id")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The false and the empty list become the proxy's acceptDefaultValue and
                    // excludeFields in realm$injectObjectContext. Values assigned during
                    // construction therefore do not overwrite the stored row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(OfflineTrackModel.class), false, Collections.<String> emptyList());
                    obj = new io.realm.OfflineTrackModelRealmProxy();
                } finally {
                    // The context is cleared in finally, so a failing constructor does not leave
                    // this row bound to the thread for the next proxy created on it.
                    objectContext.clear();
                }
            }
        }
        // obj is null here when update is false or no row matched. This test uses has, which,
        // unlike isNull, is false for an absent key.
        if (obj == null) {
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.OfflineTrackModelRealmProxy) realm.createObjectInternal(OfflineTrackModel.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.OfflineTrackModelRealmProxy) realm.createObjectInternal(OfflineTrackModel.class, json.getString("id"), true, excludeFields);
                }
            } else {
                // An absent id is reported only on the creation path; an update that found a row
                // never reaches this test.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // Each field from here has one shape. has(key) false skips it; isNull true writes null, or
        // throws for a primitive; otherwise the typed getter's value goes through the proxy's
        // setter. id has no block because it was fixed when the row was found or created.
        if (json.has("nameEn")) {
            if (json.isNull("nameEn")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameEn(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameEn((String) json.getString("nameEn"));
            }
        }
        if (json.has("nameAr")) {
            if (json.isNull("nameAr")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameAr(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameAr((String) json.getString("nameAr"));
            }
        }
        if (json.has("coverImage")) {
            if (json.isNull("coverImage")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$coverImage(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$coverImage((String) json.getString("coverImage"));
            }
        }
        if (json.has("guid")) {
            if (json.isNull("guid")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$guid(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$guid((String) json.getString("guid"));
            }
        }
        if (json.has("albumGuid")) {
            if (json.isNull("albumGuid")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumGuid(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumGuid((String) json.getString("albumGuid"));
            }
        }
        // A null here throws before any conversion, and getInt throws JSONException when the value
        // cannot be converted to an int.
        if (json.has("order")) {
            if (json.isNull("order")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'order' to null.");
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$order((int) json.getInt("order"));
            }
        }
        // JSON null clears the link list through realmSet$artists(null). An array replaces the
        // list, starting with clear() so the new links are not appended to the old ones.
        if (json.has("artists")) {
            if (json.isNull("artists")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$artists(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmGet$artists().clear();
                JSONArray array = json.getJSONArray("artists");
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is created or updated with the same update flag as the
                    // track, then linked in array order. An element that is not a JSON object
                    // makes getJSONObject throw JSONException.
                    OfflineArtistModel item = OfflineArtistModelRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((OfflineTrackModelRealmProxyInterface) obj).realmGet$artists().add(item);
                }
            }
        }
        if (json.has("albumNameEn")) {
            if (json.isNull("albumNameEn")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameEn(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameEn((String) json.getString("albumNameEn"));
            }
        }
        if (json.has("albumNameAr")) {
            if (json.isNull("albumNameAr")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameAr(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameAr((String) json.getString("albumNameAr"));
            }
        }
        // A null on a primitive throws only after the fields above were written to the row, and
        // nothing here undoes those writes.
        if (json.has("isAd")) {
            if (json.isNull("isAd")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isAd' to null.");
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$isAd((boolean) json.getBoolean("isAd"));
            }
        }
        if (json.has("streamingURL")) {
            if (json.isNull("streamingURL")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$streamingURL(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$streamingURL((String) json.getString("streamingURL"));
            }
        }
        if (json.has("downloaded")) {
            if (json.isNull("downloaded")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'downloaded' to null.");
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$downloaded((boolean) json.getBoolean("downloaded"));
            }
        }
        if (json.has("dateDownloaded")) {
            if (json.isNull("dateDownloaded")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'dateDownloaded' to null.");
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$dateDownloaded((long) json.getLong("dateDownloaded"));
            }
        }
        if (json.has("trackType")) {
            if (json.isNull("trackType")) {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$trackType(null);
            } else {
                ((OfflineTrackModelRealmProxyInterface) obj).realmSet$trackType((String) json.getString("trackType"));
            }
        }
        // The result is the managed proxy, bound to an existing or a new row, never a plain
        // OfflineTrackModel.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a plain OfflineTrackModel, then copies it into
     * the realm. The API 11 target matches the level at which android.util.JsonReader became
     * available. The id key is mandatory but may be null, and unknown keys are skipped.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static OfflineTrackModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // This is a plain model object, so the setters below are its own, not this proxy's, and
        // realmSet$id here keeps its value.
        OfflineTrackModel obj = new OfflineTrackModel();
        // Records only that the key appeared. A JSON null id still counts, so such an object is
        // copied with a null primary key.
        boolean hasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("nameEn")) {
                // Peeking first lets a null be consumed with skipValue, after which the string
                // setter stores null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameEn(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameEn((String) reader.nextString());
                }
            } else if (name.equals("nameAr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameAr(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$nameAr((String) reader.nextString());
                }
            } else if (name.equals("coverImage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$coverImage(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$coverImage((String) reader.nextString());
                }
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$id(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                }
                hasPrimaryKey = true;
            } else if (name.equals("guid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$guid(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$guid((String) reader.nextString());
                }
            } else if (name.equals("albumGuid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumGuid(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumGuid((String) reader.nextString());
                }
            } else if (name.equals("order")) {
                // For a primitive field the null is consumed before the throw, but the reader is
                // left inside the unfinished object.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'order' to null.");
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$order((int) reader.nextInt());
                }
            } else if (name.equals("artists")) {
                // An array becomes a new plain RealmList holding whatever
                // OfflineArtistModelRealmProxy.createUsingJsonStream returns for each element.
                // copyToRealm at the end then stores the track together with that list.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$artists(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$artists(new RealmList<OfflineArtistModel>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OfflineArtistModel item = OfflineArtistModelRealmProxy.createUsingJsonStream(realm, reader);
                        ((OfflineTrackModelRealmProxyInterface) obj).realmGet$artists().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("albumNameEn")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameEn(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameEn((String) reader.nextString());
                }
            } else if (name.equals("albumNameAr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameAr(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$albumNameAr((String) reader.nextString());
                }
            } else if (name.equals("isAd")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isAd' to null.");
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$isAd((boolean) reader.nextBoolean());
                }
            } else if (name.equals("streamingURL")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$streamingURL(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$streamingURL((String) reader.nextString());
                }
            } else if (name.equals("downloaded")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'downloaded' to null.");
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$downloaded((boolean) reader.nextBoolean());
                }
            } else if (name.equals("dateDownloaded")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'dateDownloaded' to null.");
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$dateDownloaded((long) reader.nextLong());
                }
            } else if (name.equals("trackType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$trackType(null);
                } else {
                    ((OfflineTrackModelRealmProxyInterface) obj).realmSet$trackType((String) reader.nextString());
                }
            } else {
                // Keys not named above are consumed whole, including nested objects or arrays, so
                // the loop stays aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is read, so an absent id is reported after every
        // other field has been parsed.
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // copyToRealm stores the plain object and its artists list and returns the managed copy.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed OfflineTrackModel for object. That is the object itself if it already
     * lives in a realm with this path, or the cached result if this pass already handled it. With
     * update true and a known id it is the existing row with its fields overwritten; otherwise it
     * is a fresh copy.
     */
    public static OfflineTrackModel copyOrUpdate(Realm realm, OfflineTrackModel object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // This test must stay ahead of the path test below. The threadId field of the source
        // object's realm is compared with this realm's, and a mismatch is refused even when both
        // realms share a path, where the next check would otherwise hand the object back unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A proxy from a realm with this same path is already stored there, so it is returned
        // without copying or updating.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps source objects to the managed objects made for them in this pass, and a hit
        // returns that managed object without rewriting it.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (OfflineTrackModel) cachedRealmObject;
        } else {
            OfflineTrackModel realmObject = null;
            // canUpdate starts as update and is turned off when no row has this id. The copy path
            // thus serves both a plain copy and an update whose target does not exist.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(OfflineTrackModel.class);
                long pkColumnIndex = table.getPrimaryKey();
                String value = ((OfflineTrackModelRealmProxyInterface) object).realmGet$id();
                long rowIndex;
                // Uses the same lookup rule as createOrUpdateUsingJsonObject: a null id matches a
                // row whose key is null, otherwise the first row with an equal string, and -1
                // means no match.
                if (value == null) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, value);
                }
                if (rowIndex != -1L) {
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(OfflineTrackModel.class), false, Collections.<String> emptyList());
                        // The proxy is built inside the context set just above, bound to the
                        // matched row, with defaults rejected and no fields excluded.
                        realmObject = new io.realm.OfflineTrackModelRealmProxy();
                        // Cached before update(...) copies the fields and artists, so a nested
                        // reference back to object resolves to this row.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                } else {
                    // With no matching row the method falls through to copy, still passing the
                    // caller's update flag so nested artists are updated where they exist.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                // Reached when update is false or the id had no row; copy creates a new row keyed
                // by the object's id.
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by newObject's id and copies every other field into it, artists
     * included. The new object is cached under newObject before its fields are written.
     */
    public static OfflineTrackModel copy(Realm realm, OfflineTrackModel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // copy is public, so it checks the cache itself instead of relying on a caller having done
        // so.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (OfflineTrackModel) cachedRealmObject;
        } else {
            // The id is passed to realm.createObjectInternal(...) here because realmSet$id never
            // writes it. After this the key cannot be changed.
            OfflineTrackModel realmObject = realm.createObjectInternal(OfflineTrackModel.class, ((OfflineTrackModelRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$nameEn(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$nameEn());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$nameAr(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$nameAr());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$coverImage(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$coverImage());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$guid(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$guid());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumGuid(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumGuid());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$order(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$order());

            // artistsList can be null for a plain object, in which case the new row's link list is
            // left as it was created.
            RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) newObject).realmGet$artists();
            if (artistsList != null) {
                RealmList<OfflineArtistModel> artistsRealmList = ((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$artists();
                for (int i = 0; i < artistsList.size(); i++) {
                    OfflineArtistModel artistsItem = artistsList.get(i);
                    // An artist already handled in this pass is linked directly. Otherwise
                    // OfflineArtistModelRealmProxy.copyOrUpdate decides between reuse, update and
                    // copy, with the same update flag and cache.
                    OfflineArtistModel cacheartists = (OfflineArtistModel) cache.get(artistsItem);
                    if (cacheartists != null) {
                        artistsRealmList.add(cacheartists);
                    } else {
                        artistsRealmList.add(OfflineArtistModelRealmProxy.copyOrUpdate(realm, artistsItem, update, cache));
                    }
                }
            }

            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumNameEn(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumNameEn());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumNameAr(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumNameAr());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$isAd(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$isAd());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$streamingURL(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$streamingURL());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$downloaded(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$downloaded());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$dateDownloaded(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$dateDownloaded());
            ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$trackType(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$trackType());
            // Returns the proxy made by createObjectInternal, which now holds every copied field.
            return realmObject;
        }
    }

    /**
     * Writes object into a new row without creating a proxy and returns the row index. An existing
     * row with the same id goes to Table.throwDuplicatePrimaryKeyException instead of being
     * reused, which is what sets insert apart from insertOrUpdate.
     */
    public static long insert(Realm realm, OfflineTrackModel object, Map<RealmModel, Long> cache) {
        // A proxy already in a realm with this path is not written again; its current row index is
        // returned instead.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(OfflineTrackModel.class);
        // The native table pointer is fetched once, so each following write can call Table's
        // static native setters directly.
        long tableNativePtr = table.getNativePtr();
        OfflineTrackModelColumnInfo columnInfo = (OfflineTrackModelColumnInfo) realm.schema.getColumnInfo(OfflineTrackModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((OfflineTrackModelRealmProxyInterface) object).realmGet$id();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // -1 means no row has this key, so a row is created with it. Any other index means the key
        // is already taken.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the artists are handled, so artist insertion, which receives the same
        // cache, sees this track already mapped to its row.
        cache.put(object, rowIndex);
        String realmGet$nameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameEn();
        // Null strings are not written, which leaves the column as row creation left it;
        // insertOrUpdate writes null explicitly instead. Each native write here ends with false,
        // while the construction branch of the proxy setters passes true.
        if (realmGet$nameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
        }
        String realmGet$nameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameAr();
        if (realmGet$nameAr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameArIndex, rowIndex, realmGet$nameAr, false);
        }
        String realmGet$coverImage = ((OfflineTrackModelRealmProxyInterface) object).realmGet$coverImage();
        if (realmGet$coverImage != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.coverImageIndex, rowIndex, realmGet$coverImage, false);
        }
        String realmGet$guid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$guid();
        if (realmGet$guid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.guidIndex, rowIndex, realmGet$guid, false);
        }
        String realmGet$albumGuid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumGuid();
        if (realmGet$albumGuid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, realmGet$albumGuid, false);
        }
        // Primitives are always written, so a plain object's default 0 or false reaches the row as
        // well.
        Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$order(), false);

        RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) object).realmGet$artists();
        if (artistsList != null) {
            // The new row's link list is filled in the order of artistsList, and a null list
            // leaves it untouched.
            long artistsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.artistsIndex, rowIndex);
            for (OfflineArtistModel artistsItem : artistsList) {
                Long artistsItemlong = cache.get(artistsItem);
                // An artist not yet in cache is inserted with OfflineArtistModelRealmProxy.insert,
                // which returns the row index to link.
                if (artistsItemlong == null) {
                    artistsItemlong = OfflineArtistModelRealmProxy.insert(realm, artistsItem, cache);
                }
                LinkView.nativeAdd(artistsNativeLinkViewPtr, artistsItemlong);
            }
        }

        String realmGet$albumNameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameEn();
        if (realmGet$albumNameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, realmGet$albumNameEn, false);
        }
        String realmGet$albumNameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameAr();
        if (realmGet$albumNameAr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, realmGet$albumNameAr, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isAdIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$isAd(), false);
        String realmGet$streamingURL = ((OfflineTrackModelRealmProxyInterface) object).realmGet$streamingURL();
        if (realmGet$streamingURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, realmGet$streamingURL, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$downloaded(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.dateDownloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$dateDownloaded(), false);
        String realmGet$trackType = ((OfflineTrackModelRealmProxyInterface) object).realmGet$trackType();
        if (realmGet$trackType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, realmGet$trackType, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert: table, pointer, column info and key column are read once. Each object
     * from the iterator then takes the same steps as in the single insert, with a duplicate id
     * reported the same way.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(OfflineTrackModel.class);
        long tableNativePtr = table.getNativePtr();
        OfflineTrackModelColumnInfo columnInfo = (OfflineTrackModelColumnInfo) realm.schema.getColumnInfo(OfflineTrackModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        OfflineTrackModel object = null;
        while (objects.hasNext()) {
            // Each element is cast to OfflineTrackModel, so an element of another class throws
            // ClassCastException here.
            object = (OfflineTrackModel) objects.next();
            // An object already in cache, from an earlier element or from artist recursion, is
            // skipped entirely, so an object repeated in the iterator is written only once.
            if(!cache.containsKey(object)) {
                // Instead of returning, the batch form records the managed object's existing row
                // in cache and moves on to the next element.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((OfflineTrackModelRealmProxyInterface) object).realmGet$id();
                long rowIndex;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$nameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameEn();
                if (realmGet$nameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
                }
                String realmGet$nameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameAr();
                if (realmGet$nameAr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameArIndex, rowIndex, realmGet$nameAr, false);
                }
                String realmGet$coverImage = ((OfflineTrackModelRealmProxyInterface) object).realmGet$coverImage();
                if (realmGet$coverImage != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.coverImageIndex, rowIndex, realmGet$coverImage, false);
                }
                String realmGet$guid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$guid();
                if (realmGet$guid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.guidIndex, rowIndex, realmGet$guid, false);
                }
                String realmGet$albumGuid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumGuid();
                if (realmGet$albumGuid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, realmGet$albumGuid, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$order(), false);

                RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) object).realmGet$artists();
                if (artistsList != null) {
                    long artistsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.artistsIndex, rowIndex);
                    for (OfflineArtistModel artistsItem : artistsList) {
                        Long artistsItemlong = cache.get(artistsItem);
                        if (artistsItemlong == null) {
                            artistsItemlong = OfflineArtistModelRealmProxy.insert(realm, artistsItem, cache);
                        }
                        LinkView.nativeAdd(artistsNativeLinkViewPtr, artistsItemlong);
                    }
                }

                String realmGet$albumNameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameEn();
                if (realmGet$albumNameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, realmGet$albumNameEn, false);
                }
                String realmGet$albumNameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameAr();
                if (realmGet$albumNameAr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, realmGet$albumNameAr, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isAdIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$isAd(), false);
                String realmGet$streamingURL = ((OfflineTrackModelRealmProxyInterface) object).realmGet$streamingURL();
                if (realmGet$streamingURL != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, realmGet$streamingURL, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$downloaded(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.dateDownloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$dateDownloaded(), false);
                String realmGet$trackType = ((OfflineTrackModelRealmProxyInterface) object).realmGet$trackType();
                if (realmGet$trackType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, realmGet$trackType, false);
                }
            }
        }
    }

    /**
     * Works like insert, except that an existing row with the same id is reused and fully
     * overwritten. Null strings clear their columns and the artists list is rebuilt from scratch.
     * Returns the row index used.
     */
    public static long insertOrUpdate(Realm realm, OfflineTrackModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(OfflineTrackModel.class);
        long tableNativePtr = table.getNativePtr();
        OfflineTrackModelColumnInfo columnInfo = (OfflineTrackModelColumnInfo) realm.schema.getColumnInfo(OfflineTrackModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((OfflineTrackModelRealmProxyInterface) object).realmGet$id();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only an absent key creates a row; a found row is overwritten with no duplicate error.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$nameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameEn();
        if (realmGet$nameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
        } else {
            // The explicit null keeps a value from the row's previous contents from surviving the
            // update.
            Table.nativeSetNull(tableNativePtr, columnInfo.nameEnIndex, rowIndex, false);
        }
        String realmGet$nameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameAr();
        if (realmGet$nameAr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameArIndex, rowIndex, realmGet$nameAr, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameArIndex, rowIndex, false);
        }
        String realmGet$coverImage = ((OfflineTrackModelRealmProxyInterface) object).realmGet$coverImage();
        if (realmGet$coverImage != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.coverImageIndex, rowIndex, realmGet$coverImage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.coverImageIndex, rowIndex, false);
        }
        String realmGet$guid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$guid();
        if (realmGet$guid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.guidIndex, rowIndex, realmGet$guid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.guidIndex, rowIndex, false);
        }
        String realmGet$albumGuid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumGuid();
        if (realmGet$albumGuid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, realmGet$albumGuid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$order(), false);

        // The link list is cleared even when artistsList is null, so a plain object with no list
        // leaves the row with no artists. For example, a row linked to three artists, updated from
        // an object with a two-item list, ends with exactly those two.
        long artistsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.artistsIndex, rowIndex);
        LinkView.nativeClear(artistsNativeLinkViewPtr);
        RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) object).realmGet$artists();
        if (artistsList != null) {
            for (OfflineArtistModel artistsItem : artistsList) {
                Long artistsItemlong = cache.get(artistsItem);
                if (artistsItemlong == null) {
                    // Nested artists use insertOrUpdate too, so an artist with an existing id is
                    // overwritten rather than reported as a duplicate.
                    artistsItemlong = OfflineArtistModelRealmProxy.insertOrUpdate(realm, artistsItem, cache);
                }
                LinkView.nativeAdd(artistsNativeLinkViewPtr, artistsItemlong);
            }
        }

        String realmGet$albumNameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameEn();
        if (realmGet$albumNameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, realmGet$albumNameEn, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, false);
        }
        String realmGet$albumNameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameAr();
        if (realmGet$albumNameAr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, realmGet$albumNameAr, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isAdIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$isAd(), false);
        String realmGet$streamingURL = ((OfflineTrackModelRealmProxyInterface) object).realmGet$streamingURL();
        if (realmGet$streamingURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, realmGet$streamingURL, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$downloaded(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.dateDownloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$dateDownloaded(), false);
        String realmGet$trackType = ((OfflineTrackModelRealmProxyInterface) object).realmGet$trackType();
        if (realmGet$trackType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, realmGet$trackType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: the shared lookups are done once, and each object from the
     * iterator that is not yet cached is upserted exactly as in the single form.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(OfflineTrackModel.class);
        long tableNativePtr = table.getNativePtr();
        OfflineTrackModelColumnInfo columnInfo = (OfflineTrackModelColumnInfo) realm.schema.getColumnInfo(OfflineTrackModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        OfflineTrackModel object = null;
        while (objects.hasNext()) {
            object = (OfflineTrackModel) objects.next();
            // The cache check turns a repeated object into a no-op, so the values of its first
            // occurrence are the ones stored.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((OfflineTrackModelRealmProxyInterface) object).realmGet$id();
                long rowIndex;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$nameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameEn();
                if (realmGet$nameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameEnIndex, rowIndex, false);
                }
                String realmGet$nameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$nameAr();
                if (realmGet$nameAr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameArIndex, rowIndex, realmGet$nameAr, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameArIndex, rowIndex, false);
                }
                String realmGet$coverImage = ((OfflineTrackModelRealmProxyInterface) object).realmGet$coverImage();
                if (realmGet$coverImage != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.coverImageIndex, rowIndex, realmGet$coverImage, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.coverImageIndex, rowIndex, false);
                }
                String realmGet$guid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$guid();
                if (realmGet$guid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.guidIndex, rowIndex, realmGet$guid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.guidIndex, rowIndex, false);
                }
                String realmGet$albumGuid = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumGuid();
                if (realmGet$albumGuid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, realmGet$albumGuid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.albumGuidIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$order(), false);

                long artistsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.artistsIndex, rowIndex);
                // Clears and refills the artists exactly as the single form does.
                LinkView.nativeClear(artistsNativeLinkViewPtr);
                RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) object).realmGet$artists();
                if (artistsList != null) {
                    for (OfflineArtistModel artistsItem : artistsList) {
                        Long artistsItemlong = cache.get(artistsItem);
                        if (artistsItemlong == null) {
                            artistsItemlong = OfflineArtistModelRealmProxy.insertOrUpdate(realm, artistsItem, cache);
                        }
                        LinkView.nativeAdd(artistsNativeLinkViewPtr, artistsItemlong);
                    }
                }

                String realmGet$albumNameEn = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameEn();
                if (realmGet$albumNameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, realmGet$albumNameEn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.albumNameEnIndex, rowIndex, false);
                }
                String realmGet$albumNameAr = ((OfflineTrackModelRealmProxyInterface) object).realmGet$albumNameAr();
                if (realmGet$albumNameAr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, realmGet$albumNameAr, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.albumNameArIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isAdIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$isAd(), false);
                String realmGet$streamingURL = ((OfflineTrackModelRealmProxyInterface) object).realmGet$streamingURL();
                if (realmGet$streamingURL != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, realmGet$streamingURL, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.streamingURLIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$downloaded(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.dateDownloadedIndex, rowIndex, ((OfflineTrackModelRealmProxyInterface) object).realmGet$dateDownloaded(), false);
                String realmGet$trackType = ((OfflineTrackModelRealmProxyInterface) object).realmGet$trackType();
                if (realmGet$trackType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, realmGet$trackType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.trackTypeIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds a plain OfflineTrackModel holding realmObject's values and follows artists down to
     * maxDepth. cache maps each managed object to its plain copy and the shallowest depth at which
     * it was filled, so shared and cyclic references become shared plain objects.
     */
    public static OfflineTrackModel createDetachedCopy(OfflineTrackModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null past maxDepth or for a null input, before the cache is touched.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        OfflineTrackModel unmanagedObject;
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example with maxDepth 2: an object first copied at depth 2, with null artists,
                // is refilled when met again at depth 1, because 1 is below its minDepth of 2. Met
                // again at depth 2, it is returned as is.
                return (OfflineTrackModel)cachedObject.object;
            }
            // Refilling reuses the same plain instance, so references already handed out see the
            // deeper copy.
            unmanagedObject = (OfflineTrackModel)cachedObject.object;
            // Lowering minDepth records the new shallowest fill, so later visits at this depth or
            // deeper reuse the object.
            cachedObject.minDepth = currentDepth;
        } else {
            // The new copy is cached before its fields are filled, so a cycle back to realmObject
            // finds it instead of recursing forever.
            unmanagedObject = new OfflineTrackModel();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$nameEn(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$nameEn());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$nameAr(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$nameAr());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$coverImage(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$coverImage());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$id(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$id());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$guid(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$guid());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$albumGuid(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$albumGuid());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$order(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$order());
        // At the depth limit, artists becomes null rather than an empty list.
        if (currentDepth == maxDepth) {
            ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$artists(null);
        } else {
            RealmList<OfflineArtistModel> managedartistsList = ((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$artists();
            RealmList<OfflineArtistModel> unmanagedartistsList = new RealmList<OfflineArtistModel>();
            ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$artists(unmanagedartistsList);
            // Artists are copied one level deeper, and because they share the cache, an artist
            // reached by two tracks becomes one plain object.
            int nextDepth = currentDepth + 1;
            int size = managedartistsList.size();
            for (int i = 0; i < size; i++) {
                OfflineArtistModel item = OfflineArtistModelRealmProxy.createDetachedCopy(managedartistsList.get(i), nextDepth, maxDepth, cache);
                unmanagedartistsList.add(item);
            }
        }
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$albumNameEn(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$albumNameEn());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$albumNameAr(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$albumNameAr());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$isAd(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$isAd());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$streamingURL(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$streamingURL());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$downloaded(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$downloaded());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$dateDownloaded(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$dateDownloaded());
        ((OfflineTrackModelRealmProxyInterface) unmanagedObject).realmSet$trackType(((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$trackType());
        // The returned object is plain, with its id set through the model's own setter.
        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed realmObject except id with newObject's values and
     * returns realmObject. copyOrUpdate calls it after caching the pair.
     */
    static OfflineTrackModel update(Realm realm, OfflineTrackModel realmObject, OfflineTrackModel newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$nameEn(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$nameEn());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$nameAr(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$nameAr());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$coverImage(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$coverImage());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$guid(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$guid());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumGuid(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumGuid());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$order(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$order());
        RealmList<OfflineArtistModel> artistsList = ((OfflineTrackModelRealmProxyInterface) newObject).realmGet$artists();
        RealmList<OfflineArtistModel> artistsRealmList = ((OfflineTrackModelRealmProxyInterface) realmObject).realmGet$artists();
        // The stored list is emptied first so the result matches newObject's list exactly. A null
        // list on newObject therefore leaves no artists.
        artistsRealmList.clear();
        if (artistsList != null) {
            for (int i = 0; i < artistsList.size(); i++) {
                OfflineArtistModel artistsItem = artistsList.get(i);
                OfflineArtistModel cacheartists = (OfflineArtistModel) cache.get(artistsItem);
                if (cacheartists != null) {
                    artistsRealmList.add(cacheartists);
                } else {
                    // Nested artists always get true for update, whatever flag reached
                    // copyOrUpdate, so an artist with a known id is updated in place.
                    artistsRealmList.add(OfflineArtistModelRealmProxy.copyOrUpdate(realm, artistsItem, true, cache));
                }
            }
        }
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumNameEn(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumNameEn());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$albumNameAr(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$albumNameAr());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$isAd(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$isAd());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$streamingURL(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$streamingURL());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$downloaded(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$downloaded());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$dateDownloaded(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$dateDownloaded());
        ((OfflineTrackModelRealmProxyInterface) realmObject).realmSet$trackType(((OfflineTrackModelRealmProxyInterface) newObject).realmGet$trackType());
        return realmObject;
    }

    /**
     * Describes the row as proxy[{field:value},...] in column order. Null strings print as null
     * and artists only as its size, for example RealmList<OfflineArtistModel>[3].
     */
    @Override
    public String toString() {
        // An object that fails RealmObject.isValid prints a fixed text, and no columns are read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("OfflineTrackModel = proxy[");
        stringBuilder.append("{nameEn:");
        stringBuilder.append(realmGet$nameEn() != null ? realmGet$nameEn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nameAr:");
        stringBuilder.append(realmGet$nameAr() != null ? realmGet$nameAr() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{coverImage:");
        stringBuilder.append(realmGet$coverImage() != null ? realmGet$coverImage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{guid:");
        stringBuilder.append(realmGet$guid() != null ? realmGet$guid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{albumGuid:");
        stringBuilder.append(realmGet$albumGuid() != null ? realmGet$albumGuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{order:");
        stringBuilder.append(realmGet$order());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{artists:");
        stringBuilder.append("RealmList<OfflineArtistModel>[").append(realmGet$artists().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{albumNameEn:");
        stringBuilder.append(realmGet$albumNameEn() != null ? realmGet$albumNameEn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{albumNameAr:");
        stringBuilder.append(realmGet$albumNameAr() != null ? realmGet$albumNameAr() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isAd:");
        stringBuilder.append(realmGet$isAd());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{streamingURL:");
        stringBuilder.append(realmGet$streamingURL() != null ? realmGet$streamingURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{downloaded:");
        stringBuilder.append(realmGet$downloaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dateDownloaded:");
        stringBuilder.append(realmGet$dateDownloaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{trackType:");
        stringBuilder.append(realmGet$trackType() != null ? realmGet$trackType() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes this object's state, so copyOrUpdate and the insert methods can reach another
     * proxy's realm and row through it.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes where the object is stored, not its field values: realm path, table name and row
     * index, combined with the usual 17 and 31 multipliers, which agrees with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int. Index 4294967299 (2^32 + 3) XOR 1 keeps 2 in its low
        // 32 bits, while a small index such as 5 stays 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share class, realm path, table name and row index. Field
     * values are never compared, so two rows holding identical data are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so only another OfflineTrackModelRealmProxy can
        // be equal, never a plain OfflineTrackModel with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        OfflineTrackModelRealmProxy aOfflineTrackModel = (OfflineTrackModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aOfflineTrackModel.proxyState.getRealm$realm().getPath();
        // The path comparison is null-aware, and two null paths count as a match.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aOfflineTrackModel.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // After path and table match, the row index alone decides the result.
        if (proxyState.getRow$realm().getIndex() != aOfflineTrackModel.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
