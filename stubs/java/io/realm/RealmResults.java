/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * The result of a query: a read-only snapshot of the matching stored objects (the stored
 * instances themselves, so changes made to them in a transaction are what gets written).
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<E> mItems;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        mRealm = realm;
        mClass = clazz;
        mItems = new ArrayList<>(items);
    }

    @Override
    public E get(int location) {
        return mItems.get(location);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    /**
     * Removes the objects of these results from the Realm (they are written away on commit) and
     * empties the results. Must run inside a write transaction.
     *
     * @return true if anything was deleted
     */
    public boolean deleteAllFromRealm() {
        mRealm.deleteObjects(mClass, mItems);
        boolean deleted = !mItems.isEmpty();
        mItems.clear();
        return deleted;
    }
}
