/*
 * Stand-in for Realm Java (io.realm), not served here in a version this code fits (it was written
 * against Realm 3.x, whose native library also cannot run on a plain JVM or under Robolectric).
 * The configuration of a Realm: its name, the model classes its modules name, and whether a schema
 * change wipes the stored data. The stand-in's Realm keeps the data as JSON in
 * <app files dir>/<name>.json (the app's files dir is taken from FrameworksApplication when the
 * configuration is built).
 */
package io.realm;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File mDirectory;
    private final String mName;
    /** Null when every model class is allowed (no module given, or a module with allClasses). */
    private final Set<Class<? extends RealmModel>> mModelClasses;
    private final boolean mDeleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        mDirectory = builder.mDirectory;
        mName = builder.mName;
        mModelClasses = builder.mModelClasses == null
                ? null : Collections.unmodifiableSet(new LinkedHashSet<>(builder.mModelClasses));
        mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
    }

    public String getRealmFileName() {
        return mName;
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return mDeleteRealmIfMigrationNeeded;
    }

    /** The JSON file that holds this Realm's data. */
    File getDataFile() {
        return new File(mDirectory, mName + ".json");
    }

    /** The model classes of the modules, or null if any model class is allowed. */
    Set<Class<? extends RealmModel>> getModelClasses() {
        return mModelClasses;
    }

    public static class Builder {

        private File mDirectory;
        private String mName = DEFAULT_REALM_NAME;
        private Set<Class<? extends RealmModel>> mModelClasses;
        private boolean mDeleteRealmIfMigrationNeeded;

        public Builder() {
            FrameworksApplication application = FrameworksApplication.getInstance();
            if (application == null) {
                throw new IllegalStateException(
                        "The application must be created before a RealmConfiguration");
            }
            mDirectory = application.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = filename;
            return this;
        }

        /**
         * Replaces the modules: the Realm then holds the classes that the modules' @RealmModule
         * annotations name. Each module must be an instance of a class annotated @RealmModule.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<? extends RealmModel>> classes = new LinkedHashSet<>();
            boolean allClasses = addModule(classes, baseModule);
            if (additionalModules != null) {
                for (Object module : additionalModules) {
                    allClasses |= addModule(classes, module);
                }
            }
            mModelClasses = allClasses ? null : classes;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            mDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        /** Adds the module's classes; returns true if the module allows all classes. */
        @SuppressWarnings("unchecked")
        private static boolean addModule(Set<Class<? extends RealmModel>> classes, Object module) {
            if (module == null) {
                throw new IllegalArgumentException("A module must not be null");
            }
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass().getName()
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            if (annotation.allClasses()) {
                return true;
            }
            for (Class<?> clazz : annotation.classes()) {
                if (!RealmModel.class.isAssignableFrom(clazz)) {
                    throw new IllegalArgumentException(clazz.getName() + " is not a RealmModel");
                }
                classes.add((Class<? extends RealmModel>) clazz);
            }
            return false;
        }
    }
}
