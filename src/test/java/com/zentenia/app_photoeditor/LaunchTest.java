/*
 * Follows the launch chain from the package's launcher entry. StartActivity must start
 * SplashActivity, and once SPLASH_DELAY ms of main-looper time have passed, the splash must start
 * HomeScreenActivity.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milavia.photo.apps.plasticsurgeryfacewarp.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherOpensSplashThenHomeScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher activity is StartActivity, not the splash screen.
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());

        Screens.open(StartActivity.class, launcher);
        Intent splash = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Screens.open(SplashActivity.class, splash);
        // The looper is advanced by exactly SPLASH_DELAY, enough for the single delayed Runnable
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        assertEquals(HomeScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
