/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * The base class of model classes. In the stand-in a stored object is the very instance the Realm
 * keeps, so it has no proxy and no members of its own.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
