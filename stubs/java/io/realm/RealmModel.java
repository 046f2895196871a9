/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * The marker of a model class: its non-static, non-transient fields are what the stand-in's Realm
 * stores (in a JSON file).
 */
package io.realm;

public interface RealmModel {
}
