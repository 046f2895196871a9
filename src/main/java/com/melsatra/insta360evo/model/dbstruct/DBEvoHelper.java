package com.melsatra.insta360evo.model.dbstruct;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * Reads and changes the app's Realm records. Each change is its own write transaction, committed
 * before the method returns. The Realm must be used on the thread that opened it.
 */
public class DBEvoHelper {

    /** All sample records, valid or not, in stored order. */
    public static RealmList<DBSample> queryDBSamples(Realm realm) {
        RealmList<DBSample> dbSamples = new RealmList<>();
        dbSamples.addAll(realm.where(DBSample.class).findAll());
        return dbSamples;
    }

    /** Sets the isValid flag of the sample record with the id; nothing happens if there is none. */
    public static void setDBSampleValid(Realm realm, final int id, final boolean isValid) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DBSample dbSample = realm.where(DBSample.class).equalTo("id", id).findFirst();
                if (dbSample != null) {
                    dbSample.realmSet$isValid(isValid);
                }
            }
        });
    }

    /** Deletes the sample record(s) with the id. */
    public static void removeDBSample(Realm realm, final int id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(DBSample.class).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
    }
}
