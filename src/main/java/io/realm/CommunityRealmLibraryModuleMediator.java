/*
 * Routes the per-model operations of a Realm schema module to the matching proxy class for fifteen
 * model types in the dbstruct package: schema creation, table validation, field and table names,
 * proxy construction, copying, inserting, JSON import and detached copies. Each operation first
 * works out a model class, either from its Class argument or from the object it receives. It
 * compares that class by exact equality against one fixed list in one fixed order and calls the
 * static method of the corresponding proxy. When nothing matches, it throws the exception from
 * getMissingProxyClassException. The only state is the unmodifiable MODEL_CLASSES set, built once
 * at class load, and the object context that newInstance fills and clears around each proxy
 * construction. Adding a model therefore means adding it to the set and to every branch chain
 * below.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.RealmObjectProxy;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RealmModule annotation marks this class as a module. The superclass RealmProxyMediator
 * supplies the checkClass and getMissingProxyClassException calls used throughout. The class has
 * no access modifier, so it is package-private and only code inside io.realm can refer to it by
 * name.
 */
@io.realm.annotations.RealmModule
class CommunityRealmLibraryModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Holds the fifteen model classes this mediator serves and is the sole source for
     * getModelClasses. The dispatch methods below keep their own hard-coded branch lists, so this
     * set and those branches have to be kept in step by hand.
     */
    private static final java.util.Set<Class<? extends io.realm.RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so anyone iterating getModelClasses cannot rely on
        // the order of the adds below; adding the same class twice would leave a single entry.
        java.util.Set<Class<? extends io.realm.RealmModel>> modelClasses = new java.util.HashSet<Class<? extends io.realm.RealmModel>>();
        // The adds follow the same order as the equals branches in every method below, so a
        // model's position here matches its position in each chain; DBStack is first here and is
        // tested first everywhere.
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBStack.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUser.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBanner.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBComment.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBFeed.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBWebView.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBPost.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBNotification.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBString.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccount.class);
        // DBTag is the fifteenth and last entry, matching its place as the final branch before
        // each else.
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBTag.class);
        // Wrapping in an unmodifiable view makes any add or remove through getModelClasses throw
        // UnsupportedOperationException. Once the initializer ends, the local HashSet is reachable
        // only through this view, so the contents are fixed after class loading.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Produces the schema description of one model by handing the RealmSchema to that model's
     * proxy; the RealmObjectSchema the proxy returns is passed back unchanged.
     */
    @Override
    public io.realm.RealmObjectSchema createRealmObjectSchema(Class<? extends io.realm.RealmModel> clazz, io.realm.RealmSchema realmSchema) {
        // checkClass runs before any comparison, so whatever it rejects never reaches the
        // branches; a class that passes it but is not one of the fifteen still falls through to
        // the final else.
        checkClass(clazz);

        // Matching uses Class.equals, which tests identity of the class object rather than
        // isAssignableFrom. A subclass of DBStack, or a proxy class passed in place of DBStack,
        // does not match this branch, so the model class itself must be given.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached for any class outside the fifteen. The exception object comes from
            // getMissingProxyClassException and is thrown here, so no method using this pattern
            // returns a value for an unknown class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Delegates table validation for one model to its proxy, passing the SharedRealm and the
     * validateSchema flag, and returns the ColumnInfo the proxy produces; ColumnInfo is also the
     * type newInstance accepts when binding a proxy to a row.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends io.realm.RealmModel> clazz, io.realm.internal.SharedRealm sharedRealm, boolean validateSchema) {
        checkClass(clazz);

        // validateSchema is forwarded untouched, so what the flag controls is left entirely to the
        // proxy method; this mediator adds no checks of its own beyond checkClass.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.validateTable(sharedRealm, validateSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.validateTable(sharedRealm, validateSchema);
        } else {
            // As in every chain, an unknown class ends in an exception here rather than in a
            // default or empty ColumnInfo.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list exposed by the static getFieldNames of the model's proxy; this
     * method neither copies nor filters it, so the caller receives exactly the list the proxy
     * hands out.
     */
    @Override
    public java.util.List<String> getFieldNames(Class<? extends io.realm.RealmModel> clazz) {
        checkClass(clazz);

        // The proxy methods called in this chain take no arguments, so the result depends only on
        // which class matched, not on any open realm or other state.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Resolves the name of the table backing a model by asking the matching proxy's static
     * getTableName; this chain does not compare the names of different models with each other.
     */
    @Override
    public String getTableName(Class<? extends io.realm.RealmModel> clazz) {
        // checkClass guards this lookup like the other Class-based methods, whereas copyOrUpdate,
        // the insert and insertOrUpdate variants and createDetachedCopy derive the class from an
        // object and never call it.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates the proxy object for a model bound to an existing row. The realm, row, column info,
     * default-value flag and excluded fields are not passed to the proxy constructor. Instead they
     * are placed in the object context from BaseRealm just before construction and cleared
     * afterwards, so only a proxy built inside this call can pick them up.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends io.realm.RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, java.util.List<String> excludeFields) {
        // The context is fetched once and kept in a local, so the set below and the clear in
        // finally act on the same instance even if the proxy code reads objectContext again.
        final io.realm.BaseRealm.RealmObjectContext objectContext = io.realm.BaseRealm.objectContext.get();
        try {
            // baseRealm is typed Object and cast to BaseRealm here, so a value of another type
            // throws ClassCastException inside the try, and finally still calls clear(). The
            // context is set before checkClass, so a rejected class also goes through the clear in
            // finally.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                // The proxy is built with no arguments, so the values placed in the context a
                // moment earlier are its only route to the row and realm. clazz.cast then checks
                // at run time that the new proxy is an instance of the requested model class.
                return clazz.cast(new io.realm.DBStackRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                return clazz.cast(new io.realm.DBCampaignTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                return clazz.cast(new io.realm.DBUserRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                return clazz.cast(new io.realm.DBBannerRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                return clazz.cast(new io.realm.DBCommentRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                return clazz.cast(new io.realm.DBFeedRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                return clazz.cast(new io.realm.DBWebViewRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                return clazz.cast(new io.realm.DBBrowserOpenRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                return clazz.cast(new io.realm.DBAccessoryRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                return clazz.cast(new io.realm.DBPostRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                return clazz.cast(new io.realm.DBUserInfoRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                return clazz.cast(new io.realm.DBNotificationRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                return clazz.cast(new io.realm.DBStringRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                return clazz.cast(new io.realm.DBAccountRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                return clazz.cast(new io.realm.DBTagRealmProxy());
            } else {
                // An unknown class throws from inside the try, so clear() still runs before the
                // exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // clear() in finally runs on success and on every exception path; without it the
            // realm, row and column info of this call would remain in the context after the method
            // returns.
            objectContext.clear();
        }
    }

    /**
     * Hands out the shared unmodifiable set itself, not a copy, so every caller sees the same
     * instance holding the same fifteen classes.
     */
    @Override
    public java.util.Set<Class<? extends io.realm.RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or, depending on the update flag passed to the proxy,
     * updates an existing one, and returns the proxy's result cast back to the caller's type E.
     * The cache map of models to proxies is passed through unchanged for the proxy's own use; this
     * method neither reads nor writes it.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends io.realm.RealmModel> E copyOrUpdate(io.realm.Realm realm, E obj, boolean update, java.util.Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy class extends its model class, so for a proxy instance getSuperclass recovers
        // the model, while a plain object is already of the model class. Example: a
        // DBPostRealmProxy instance gives DBPost through getSuperclass, and a new DBPost gives
        // DBPost through getClass; both reach the DBPost branch. A null obj fails here with
        // NullPointerException, because instanceof is false for null and getClass is then called
        // on it.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        // clazz is a raw Class, so clazz.cast only checks the proxy's result against the resolved
        // model class at run time, and the following (E) conversion is unchecked.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            // The downcast to DBStack cannot fail here because this branch is entered only after
            // the exact class match; the update flag and the cache go to the proxy as they came
            // in.
            return (E) clazz.cast(io.realm.DBStackRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return (E) clazz.cast(io.realm.DBCampaignTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return (E) clazz.cast(io.realm.DBUserRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return (E) clazz.cast(io.realm.DBBannerRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return (E) clazz.cast(io.realm.DBCommentRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return (E) clazz.cast(io.realm.DBFeedRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return (E) clazz.cast(io.realm.DBWebViewRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return (E) clazz.cast(io.realm.DBBrowserOpenRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return (E) clazz.cast(io.realm.DBAccessoryRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return (E) clazz.cast(io.realm.DBPostRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return (E) clazz.cast(io.realm.DBUserInfoRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return (E) clazz.cast(io.realm.DBNotificationRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return (E) clazz.cast(io.realm.DBStringRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return (E) clazz.cast(io.realm.DBAccountRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return (E) clazz.cast(io.realm.DBTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, update, cache));
        } else {
            // An object whose resolved class is not among the fifteen ends here, including an
            // unmanaged instance of a subclass of a model, since its getClass is the subclass and
            // matches no branch.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object through its proxy's insert, sharing the caller's cache map of models to
     * Long values; unlike copyOrUpdate nothing is returned, so the caller gets no managed object
     * back.
     */
    @Override
    public void insert(io.realm.Realm realm, io.realm.RealmModel object, java.util.Map<RealmModel, Long> cache) {
        // Same class resolution as copyOrUpdate: the superclass for a proxy instance, the object's
        // own class otherwise.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            // The cache belongs to the caller and is passed through, so its entries persist across
            // every insert call that uses the same map.
            io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection by dispatching once on the first element's class. It then hands
     * the rest of the same iterator to that proxy's iterator-based insert, so the proxy, not this
     * method, walks elements two onward.
     */
    @Override
    public void insert(io.realm.Realm realm, java.util.Collection<? extends RealmModel> objects) {
        // One iterator serves both steps; after next() takes the first element, the proxy's
        // iterator insert resumes from the second without seeing the first again.
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is created fresh for each call, so its entries never carry over between
        // separate collection inserts; objects.size() only sets its starting capacity and has no
        // effect on which objects are written.
        java.util.Map<RealmModel, Long> cache = new java.util.HashMap<RealmModel, Long>(objects.size());
        // For an empty collection hasNext is false and the method returns without calling any
        // proxy or touching the realm.
        if (iterator.hasNext()) {
            RealmModel first = iterator.next();
            // Only the first element's class is resolved, and this method makes no per-element
            // class check for the rest. Example: for [tagA, tagB, tagC], all DBTag, tagA is
            // inserted on its own, and the iterator, now at tagB, goes to the DBTagRealmProxy
            // iterator insert, which receives tagB and tagC.
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                // The first element goes through the single-object insert with the fresh cache, so
                // whatever that call records in the map is present when the remaining elements are
                // inserted.
                io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) first, cache);
            } else {
                // If the first element's class is unknown the method throws here, and at that
                // point nothing from the collection has been inserted.
                throw getMissingProxyClassException(clazz);
            }
            // For a one-element collection this is false and the single insert above was the whole
            // job. Example: a list holding only one DBAccount never reaches the iterator overload
            // of DBAccountRealmProxy.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    // This chain repeats the same comparisons on the already resolved clazz to
                    // pick the iterator overload of the same proxy; it must list the same classes
                    // in the same order as the chain above.
                    io.realm.DBStackRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    io.realm.DBBannerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    io.realm.DBPostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Counterpart of the single insert that calls each proxy's insertOrUpdate instead, with the
     * same class resolution and the caller's cache; whether a row counts as existing and is
     * updated is decided inside the proxy.
     */
    @Override
    public void insertOrUpdate(io.realm.Realm realm, io.realm.RealmModel obj, java.util.Map<RealmModel, Long> cache) {
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Follows the same two-step pattern as the collection insert. The first element goes through
     * the single-object insertOrUpdate and the remainder through the iterator overload of the same
     * proxy, all sharing one cache created for this call.
     */
    @Override
    public void insertOrUpdate(io.realm.Realm realm, java.util.Collection<? extends RealmModel> objects) {
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        // objects.size() only sets the HashMap's initial capacity; a size of zero or a low
        // estimate changes how often the map grows, not which objects are written.
        java.util.Map<RealmModel, Long> cache = new java.util.HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            RealmModel first = iterator.next();
            // As in insert, the first element alone fixes the proxy. For example, a collection
            // whose first element is a DBCommentRealmProxy resolves to DBComment through
            // getSuperclass, and every remaining element then goes to the iterator overload of
            // DBCommentRealmProxy.insertOrUpdate.
            Class clazz = (first instanceof RealmObjectProxy) ? first.getClass().getSuperclass() : first.getClass();

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) first, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) first, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // False for a single-element collection, so only the first insertOrUpdate runs and the
            // iterator overload is never called.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    // The iterator is handed over positioned after the first element, so the proxy
                    // is given elements two onward and the first is not processed a second time
                    // here.
                    io.realm.DBStackRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    io.realm.DBBannerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    io.realm.DBPostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates a model object from a JSONObject by delegating to the matching proxy with
     * the update flag passed through; a JSONException from the proxy propagates to the caller,
     * since nothing here catches it.
     */
    @Override
    public <E extends io.realm.RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, io.realm.Realm realm, JSONObject json, boolean update) throws JSONException {
        // Unlike copyOrUpdate, the model type comes from the clazz argument rather than from the
        // data, so the JSON is read as whichever model the caller names.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            // clazz.cast checks at run time that the proxy's result is an instance of the
            // requested class; a null result passes through Class.cast as null.
            return clazz.cast(io.realm.DBStackRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one model object from an Android JsonReader through the matching proxy. There is no
     * update flag on this path, and an IOException from the reader propagates to the caller
     * uncaught.
     */
    @Override
    public <E extends io.realm.RealmModel> E createUsingJsonStream(Class<E> clazz, io.realm.Realm realm, JsonReader reader) throws IOException {
        // checkClass runs before the reader is touched, so a class it rejects leaves the reader's
        // position unchanged.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            // The reader is passed on as it is, and the proxy alone decides how far to advance it;
            // the caller continues from wherever the proxy leaves the stream.
            return clazz.cast(io.realm.DBStackRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws here before anything has been read from the stream.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes a copy of a realm object, bounded by maxDepth, by delegating to the proxy of the
     * object's model. The cache map of CacheData entries is passed through for the proxy to use
     * across the whole copy, and the result is cast back to E.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends io.realm.RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // getSuperclass is applied without the instanceof check used by copyOrUpdate, so the model
        // class is recovered only when realmObject is a proxy instance. Example: a
        // DBFeedRealmProxy object yields DBFeed and reaches the DBFeed branch; an unmanaged DBFeed
        // yields DBFeed's parent class instead. A null realmObject throws NullPointerException at
        // getClass.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            // The copy starts at depth 0 and maxDepth is handed on unchanged, so the proxy
            // measures nesting from the object passed in here; the cast back to E is unchecked.
            return (E) clazz.cast(io.realm.DBStackRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBStack) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return (E) clazz.cast(io.realm.DBCampaignTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return (E) clazz.cast(io.realm.DBUserRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return (E) clazz.cast(io.realm.DBBannerRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBanner) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return (E) clazz.cast(io.realm.DBCommentRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBComment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return (E) clazz.cast(io.realm.DBFeedRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBFeed) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return (E) clazz.cast(io.realm.DBWebViewRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBWebView) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return (E) clazz.cast(io.realm.DBBrowserOpenRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return (E) clazz.cast(io.realm.DBAccessoryRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccessory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return (E) clazz.cast(io.realm.DBPostRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBPost) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return (E) clazz.cast(io.realm.DBUserInfoRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUserInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return (E) clazz.cast(io.realm.DBNotificationRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBNotification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return (E) clazz.cast(io.realm.DBStringRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return (E) clazz.cast(io.realm.DBAccountRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return (E) clazz.cast(io.realm.DBTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBTag) realmObject, 0, maxDepth, cache));
        } else {
            // Reached when the resolved superclass is not one of the fifteen models.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports a fixed true that does not depend on any model, realm or argument; nothing in this
     * class changes it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
