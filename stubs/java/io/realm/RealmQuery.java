/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * A query over the stored objects of one class: equality conditions on fields, joined by AND.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    /** Keeps the objects whose field {@code fieldName} equals {@code value}. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = Realm.findField(mClass, fieldName);
        Class<?> type = field.getType();
        if (type != int.class && type != Integer.class && type != long.class
                && type != Long.class && type != short.class && type != Short.class
                && type != byte.class && type != Byte.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRealm, mClass, match());
    }

    /** The first matching object in stored order, or null. */
    public E findFirst() {
        List<E> matches = match();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private List<E> match() {
        List<E> matches = new ArrayList<>();
        for (E object : mRealm.storedObjects(mClass)) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        return matches;
    }

    private boolean matches(E object) {
        for (int i = 0; i < mFields.size(); i++) {
            Object actual;
            try {
                actual = mFields.get(i).get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Object expected = mValues.get(i);
            if (actual instanceof Number && expected instanceof Number) {
                if (((Number) actual).longValue() != ((Number) expected).longValue()) {
                    return false;
                }
            } else if (!Objects.equals(actual, expected)) {
                return false;
            }
        }
        return true;
    }
}
