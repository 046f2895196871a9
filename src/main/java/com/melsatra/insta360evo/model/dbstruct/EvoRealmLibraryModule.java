package com.melsatra.insta360evo.model.dbstruct;

import io.realm.annotations.RealmModule;

/**
 * The Realm module of the app's own records: a Realm opened with it (album.realm) holds DBSample.
 */
@RealmModule(library = true, classes = {DBSample.class})
public class EvoRealmLibraryModule {
}
