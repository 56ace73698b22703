package com.teltalix.android.balljugglinggame;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a phone does it: a fresh process, a media decoder that knows how long the
 * app's sounds are, and the start of the activity that the manifest names as launcher.
 * Run it alone to see the first screen: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Length of each of the app's sounds, as the decoder reports it */
    static final int SOUND_MS = 2000;

    /** Starts the app from its launcher, as the phone does. */
    public static ActivityController<Activity> launch() throws Exception {
        // A fresh process: the app's singletons start empty
        for (Class<?> c : new Class<?>[]{GameJSONSerializer.class, BackgroundMusicPlayer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, Array.get(Array.newInstance(f.getType(), 1), 0));
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));

        Context context = RuntimeEnvironment.getApplication();
        return screen(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
                .setup();
    }

    /** The activity that the intent names, built as the system builds it for that intent */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> screen(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<Activity>) Robolectric.buildActivity(screen, intent);
    }

    /** Runs the main thread until the app's background work has reported back. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not settle");
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        Activity first = launch().get();
        Button hard = first.findViewById(R.id.hard_button);
        settle(() -> !hard.getText().toString().equals(first.getString(R.string.hard_button)));
        System.out.println(first.getClass().getSimpleName() + " shows:");
        print(first.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof Button) System.out.println("  [" + ((Button) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
