/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * A list of model objects. Only the unmanaged form exists: a plain in-memory list; the objects in
 * it may still be ones a Realm stores.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final List<E> mItems = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return mItems.get(location);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public void add(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        mItems.add(location, object);
    }

    @Override
    public E set(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        return mItems.set(location, object);
    }

    @Override
    public E remove(int location) {
        return mItems.remove(location);
    }
}
