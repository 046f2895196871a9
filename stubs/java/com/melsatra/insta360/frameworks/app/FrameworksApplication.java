/*
 * Stand-in for the maker's frameworks library: the application base. It keeps the registry of
 * live activities (isAppLaunched, the foreground activity), hands out event ids, owns the
 * background thread the database work runs on, and forwards activity callbacks to the config.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FrameworksApplication extends Application {

    private static FrameworksApplication sInstance;

    private final AtomicInteger mEventId = new AtomicInteger();
    private final List<Activity> mActivities = new ArrayList<>();
    private Activity mForegroundActivity;
    private FrameworksConfig mFrameworksConfig;
    private HandlerThread mRealmThread;

    /** The country code of the phone's network location, when known. */
    public String mCountry;

    public static FrameworksApplication getInstance() {
        return sInstance;
    }

    /** The app's configuration; asked once, at creation. */
    protected abstract FrameworksConfig createFrameworksConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mFrameworksConfig = createFrameworksConfig();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mForegroundActivity = activity;
                mFrameworksConfig.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mForegroundActivity == activity) {
                    mForegroundActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                if (mActivities.isEmpty()) {
                    mFrameworksConfig.onAllActivityDestroyed(activity);
                }
            }
        });
    }

    public FrameworksConfig getFrameworksConfig() {
        return mFrameworksConfig;
    }

    /** A new id, unique in this process, for matching an event to its request. */
    public int getEventId() {
        return mEventId.incrementAndGet();
    }

    /** True when the app was running before the newest screen: another activity is alive. */
    public boolean isAppLaunched() {
        return mActivities.size() > 1;
    }

    /** The resumed activity when it is one of the framework's, else null. */
    public FrameworksActivity getForegroundActivity() {
        return mForegroundActivity instanceof FrameworksActivity ? (FrameworksActivity) mForegroundActivity : null;
    }

    /** The activity that FrameworksActivity opens when the last other screen finishes. */
    public abstract Class<? extends Activity> getMainActivityClass();

    public synchronized HandlerThread getRealmThread() {
        if (mRealmThread == null) {
            mRealmThread = new HandlerThread("realm");
            mRealmThread.start();
        }
        return mRealmThread;
    }

    /** Finishes every activity and ends the process. */
    public void killApp() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
