// Stand-in for Realm written for this project: the tables of the model classes, made from the classes on first use.
package io.realm;

import com.zalrodor.components.models.OfflineArtistModel;
import com.zalrodor.components.models.OfflineTrackModel;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class is stored in the table "class_" + its simple name, one column per field it declares
 * (static and transient fields aside), named as the field. OfflineTrackModel's proxy declares its
 * own expected schema, which is used for its table instead.
 */
public class RealmSchema {
    private final SharedRealm sharedRealm;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

    RealmSchema(SharedRealm sharedRealm) {
        this.sharedRealm = sharedRealm;
    }

    /**
     * The schema of the stored class of that simple name, or null while the store has no table
     * for it.
     */
    public RealmObjectSchema get(String className) {
        String tableName = "class_" + className;
        return sharedRealm.hasTable(tableName) ? new RealmObjectSchema(sharedRealm.getTable(tableName)) : null;
    }

    /**
     * The column indices of a class that has a proxy (OfflineTrackModel, OfflineArtistModel), or
     * null for a class stored through its fields.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        if (!columnInfos.containsKey(clazz)) {
            Table table = table(clazz);
            ColumnInfo info = null;
            if (clazz == OfflineTrackModel.class) {
                info = OfflineTrackModelRealmProxy.validateTable(sharedRealm, false);
            } else if (clazz == OfflineArtistModel.class) {
                info = new OfflineArtistModelRealmProxy.OfflineArtistModelColumnInfo(table);
            }
            columnInfos.put(clazz, info);
        }
        return columnInfos.get(clazz);
    }

    Table table(Class<?> clazz) {
        String name = clazz.getSimpleName();
        synchronized (sharedRealm) {
            if (!sharedRealm.hasTable("class_" + name)) {
                OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(name);
                for (Field field : fields(clazz)) {
                    if (field.getType() == RealmList.class) {
                        Class<?> target = elementType(field);
                        table(target);
                        builder.addLinkedProperty(field.getName(), RealmFieldType.LIST, target.getSimpleName());
                    } else {
                        boolean primaryKey = field.isAnnotationPresent(PrimaryKey.class);
                        builder.addProperty(field.getName(), typeOf(field.getType()), primaryKey, primaryKey, field.getType().isPrimitive());
                    }
                }
                OsObjectSchemaInfo info = clazz == OfflineTrackModel.class ? OfflineTrackModelRealmProxy.getExpectedObjectSchemaInfo() : builder.build();
                info.createTable(sharedRealm);
            }
            return sharedRealm.getTable("class_" + name);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Class<?> elementType(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    static RealmFieldType typeOf(Class<?> type) {
        if (type == String.class) {
            return RealmFieldType.STRING;
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return RealmFieldType.INTEGER;
        }
        if (type == boolean.class || type == Boolean.class) {
            return RealmFieldType.BOOLEAN;
        }
        throw new IllegalArgumentException("The store cannot hold fields of type " + type.getName() + ".");
    }
}
