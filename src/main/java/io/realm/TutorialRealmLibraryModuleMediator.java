/*
 * Routes Realm's per-model work (schema creation, table validation, field and table name lookup,
 * proxy instantiation, copying, inserting, JSON import and detached copies) for DBCategory,
 * DBLike, DBTutorial and TutorialDBString to the static methods of each class's matching
 * RealmProxy. Each method picks the target by comparing a model class with equals against the four
 * classes in turn, and throws the exception from getMissingProxyClassException for any other
 * class. Methods that receive an object first resolve its model class, stepping up to the
 * superclass when the object is a RealmObjectProxy, because a proxy is a subclass of its model.
 * The only shared state is the fixed model class set built once when the class loads.
 */
package io.realm;

import android.util.JsonReader;

import com.melsatra.insta360.tutorial.db.model.DBCategory;
import com.melsatra.insta360.tutorial.db.model.DBLike;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.db.model.TutorialDBString;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RealmModule()
class TutorialRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * Holds exactly the four model classes this mediator can route. It is filled once in the
     * static block below and never changes afterwards.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(DBCategory.class);
        modelClasses.add(DBLike.class);
        modelClasses.add(DBTutorial.class);
        modelClasses.add(TutorialDBString.class);
        // getModelClasses hands out this same set without copying it, so the unmodifiable wrapper
        // stops callers from adding or removing classes in the shared instance.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        // The comparison is exact equality, so clazz must be the model class itself. Passing
        // DBCategoryRealmProxy.class instead of DBCategory.class matches no branch and ends in the
        // exception below.
        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // The exception is thrown rather than returned, so a caller never receives a null
            // schema for an unknown class.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            // allowExtraColumns is passed through unchanged, and the ColumnInfo built by the
            // proxy's own check is returned as it is.
            return DBCategoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            // Each proxy supplies its own field list. This method adds nothing beyond choosing
            // which proxy to ask.
            return DBCategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.getFieldNames();
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.getFieldNames();
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            return DBCategoryRealmProxy.getTableName();
        } else if (clazz.equals(DBLike.class)) {
            return DBLikeRealmProxy.getTableName();
        } else if (clazz.equals(DBTutorial.class)) {
            return DBTutorialRealmProxy.getTableName();
        } else if (clazz.equals(TutorialDBString.class)) {
            return TutorialDBStringRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is filled before the proxy constructor runs and cleared in finally, so the
        // values are in place during construction. The context is emptied again even when
        // checkClass, the cast or the constructor throws.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives typed as Object. If it is not a BaseRealm, this line throws
            // ClassCastException before any proxy is built, and finally still clears the context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(DBCategory.class)) {
                // The proxy is returned under the model type through clazz.cast, which works
                // because DBCategoryRealmProxy extends DBCategory.
                return clazz.cast(new DBCategoryRealmProxy());
            } else if (clazz.equals(DBLike.class)) {
                return clazz.cast(new DBLikeRealmProxy());
            } else if (clazz.equals(DBTutorial.class)) {
                return clazz.cast(new DBTutorialRealmProxy());
            } else if (clazz.equals(TutorialDBString.class)) {
                return clazz.cast(new TutorialDBStringRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The real model class is resolved first. A managed DBTutorialRealmProxy resolves to
        // DBTutorial through getSuperclass, while a plain new DBTutorial() resolves directly. A
        // null obj throws NullPointerException here, because instanceof is false for null and
        // getClass is then called on it.
        final Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(DBCategory.class)) {
            // The update flag and the caller's cache go straight to the proxy. The unchecked cast
            // to E holds because clazz is obj's own model class.
            return (E) clazz.cast(DBCategoryRealmProxy.copyOrUpdate(realm, (DBCategory) obj, update, cache));
        } else if (clazz.equals(DBLike.class)) {
            return (E) clazz.cast(DBLikeRealmProxy.copyOrUpdate(realm, (DBLike) obj, update, cache));
        } else if (clazz.equals(DBTutorial.class)) {
            return (E) clazz.cast(DBTutorialRealmProxy.copyOrUpdate(realm, (DBTutorial) obj, update, cache));
        } else if (clazz.equals(TutorialDBString.class)) {
            return (E) clazz.cast(TutorialDBStringRealmProxy.copyOrUpdate(realm, (TutorialDBString) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // The cache belongs to the caller, so objects already inserted through the same map in
        // earlier calls stay known to the proxy.
        final Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(DBCategory.class)) {
            DBCategoryRealmProxy.insert(realm, (DBCategory) object, cache);
        } else if (clazz.equals(DBLike.class)) {
            DBLikeRealmProxy.insert(realm, (DBLike) object, cache);
        } else if (clazz.equals(DBTutorial.class)) {
            DBTutorialRealmProxy.insert(realm, (DBTutorial) object, cache);
        } else if (clazz.equals(TutorialDBString.class)) {
            TutorialDBStringRealmProxy.insert(realm, (TutorialDBString) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map is sized to the collection, one slot per object. An empty collection skips the
        // whole block below, so nothing is inserted and nothing is thrown.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the user
            final Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(DBCategory.class)) {
                DBCategoryRealmProxy.insert(realm, (DBCategory) object, cache);
            } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insert(realm, (DBLike) object, cache);
            } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insert(realm, (DBTutorial) object, cache);
            } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insert(realm, (TutorialDBString) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator is already past the first element, so the proxy's iterator overload
            // continues from the second element and shares the same cache. For a list [a, b, c] of
            // DBLike, a goes to the single-object insert, then b and c go to
            // DBLikeRealmProxy.insert(realm, iterator, cache).
            if (iterator.hasNext()) {
                if (clazz.equals(DBCategory.class)) {
                DBCategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // The class is resolved the same way as in copyOrUpdate, so a managed proxy and an
        // unmanaged instance of the same model reach the same proxy method.
        final Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(DBCategory.class)) {
            DBCategoryRealmProxy.insertOrUpdate(realm, (DBCategory) obj, cache);
        } else if (clazz.equals(DBLike.class)) {
            DBLikeRealmProxy.insertOrUpdate(realm, (DBLike) obj, cache);
        } else if (clazz.equals(DBTutorial.class)) {
            DBTutorialRealmProxy.insertOrUpdate(realm, (DBTutorial) obj, cache);
        } else if (clazz.equals(TutorialDBString.class)) {
            TutorialDBStringRealmProxy.insertOrUpdate(realm, (TutorialDBString) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // This method follows the shape of the collection insert above, with the same
        // first-element routing and shared cache, but each proxy call is insertOrUpdate.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the user
            final Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(DBCategory.class)) {
                DBCategoryRealmProxy.insertOrUpdate(realm, (DBCategory) object, cache);
            } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insertOrUpdate(realm, (DBLike) object, cache);
            } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insertOrUpdate(realm, (DBTutorial) object, cache);
            } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insertOrUpdate(realm, (TutorialDBString) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            if (iterator.hasNext()) {
                if (clazz.equals(DBCategory.class)) {
                // Elements after the first go through the proxy's iterator overload, in the order
                // the collection's iterator yields them.
                DBCategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBLike.class)) {
                DBLikeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBTutorial.class)) {
                DBTutorialRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TutorialDBString.class)) {
                TutorialDBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Here the class is given explicitly instead of being read from an object, so checkClass
        // runs on it directly. The update flag is passed to the proxy unchanged.
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            // Any JSONException raised by the proxy while reading fields propagates out of this
            // method unchanged.
            return clazz.cast(DBCategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The reader is handed to the proxy, which reads the object from the stream. An
        // IOException from the stream propagates to the caller.
        checkClass(clazz);

        if (clazz.equals(DBCategory.class)) {
            return clazz.cast(DBCategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DBLike.class)) {
            return clazz.cast(DBLikeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DBTutorial.class)) {
            return clazz.cast(DBTutorialRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TutorialDBString.class)) {
            return clazz.cast(TutorialDBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the user
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(DBCategory.class)) {
            // 0 is passed as the starting depth, which the proxy counts against maxDepth. The
            // cache maps originals to copies already made during this detach.
            return (E) clazz.cast(DBCategoryRealmProxy.createDetachedCopy((DBCategory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DBLike.class)) {
            return (E) clazz.cast(DBLikeRealmProxy.createDetachedCopy((DBLike) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DBTutorial.class)) {
            return (E) clazz.cast(DBTutorialRealmProxy.createDetachedCopy((DBTutorial) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TutorialDBString.class)) {
            return (E) clazz.cast(TutorialDBStringRealmProxy.createDetachedCopy((TutorialDBString) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Returns true unconditionally; the answer does not depend on any model class.
        return true;
    }
}
