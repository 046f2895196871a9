/*
 * Starts the app from its launcher intent and checks that the splash hands over to MainActivity,
 * which opens on the album tab and switches to the setting tab on a click.
 */
package com.melsatra.insta360evo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.app.SplashActivity;
import com.melsatra.insta360evo.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityOnAlbumTab() {
        // The launch intent comes from the manifest, as a home screen would get it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock by two seconds, so work the splash posts with a delay
        // of up to two seconds runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // getNextStartedActivity pops the intent, so the second call below sees only starts made
        // after this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the splash opens nothing more when it finishes
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Main is built with the splash's own intent, so any extras the splash put in it are seen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(MainActivity.TabType.ALBUM, main.getCurrentTab());
        assertTrue(main.findViewById(R.id.main_tab_album).isSelected());
        main.findViewById(R.id.main_tab_setting).performClick();
        assertEquals(MainActivity.TabType.SETTING, main.getCurrentTab());
        // The tab fragment is found by the tag "SETTING", and isResumed shows it runs along with
        // the resumed activity.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SETTING") instanceof SettingFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SETTING").isResumed());
    }
}
