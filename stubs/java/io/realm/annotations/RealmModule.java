/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * The module annotation: names the model classes a Realm opened with the module holds. It is kept
 * at run time so that the stand-in's RealmConfiguration can read the classes.
 */
package io.realm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    /** True for a library's module; it has no effect in the stand-in. */
    boolean library() default false;

    /** True to hold every model class; the stand-in then accepts any RealmModel class. */
    boolean allClasses() default false;

    /** The model classes of the module. */
    Class<?>[] classes() default {};
}
