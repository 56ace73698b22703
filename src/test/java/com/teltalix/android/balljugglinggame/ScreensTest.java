/*
 * Drives the app's screens in Robolectric, starting from the menu, and checks what each screen
 * shows and what state each music player is in. Each test starts with AppStart.launch(), clicks a
 * button, and then builds the screen that click started through next(). The listener set before
 * each test puts every MediaPlayer shadow into mPlayers in creation order, so tests read players
 * by index: 0 is the launch's menu music, 1 the game music and 2 the menu music made again. The
 * settings test relies on settings kept in the app's file between separate launches.
 */
package com.teltalix.android.balljugglinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Holds players in creation order; any extra player created early would shift every index the
     * tests read.
     */
    private final List<ShadowMediaPlayer> mPlayers = new CopyOnWriteArrayList<>();

    @Before
    public void listenToThePlayers() {
        // Set before each test, so the first player that launch creates lands at index 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @Test
    public void menuShowsItsButtonsOverTheBouncingBallWithMusic() throws Exception {
        Activity menu = AppStart.launch().get();
        assertEquals("Normal", text(menu, R.id.normal_button));
        assertEquals("Tutorial", text(menu, R.id.tutorial_button));
        assertEquals("Settings", text(menu, R.id.settings_button));
        assertEquals("Quit", text(menu, R.id.quit_button));
        // The content frame's first child is the layout root, and its first child must be the
        // MenuBackgroundView, or this cast fails.
        ViewGroup screen = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        MenuBackgroundView background = (MenuBackgroundView) screen.getChildAt(0);
        // The 320x470 bitmap only gives the view something to draw on; the shadow canvas records
        // the drawing as text, which must mention a ball.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        background.draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("ball"));

        // Exactly one player should exist: the menu music that launch started.
        assertEquals(1, mPlayers.size());
        assertEquals(R.raw.menu, mPlayers.get(0).getSourceResId());
        assertEquals(State.STARTED, mPlayers.get(0).getState());
    }

    @Test
    public void eachScreenPausesTheMenuMusicAndTheGamePlaysItsOwnUntilQuit() throws Exception {
        ActivityController<? extends Activity> menu = AppStart.launch();
        ShadowMediaPlayer menuMusic = mPlayers.get(0);

        menu.get().findViewById(R.id.tutorial_button).performClick();
        menu.pause();
        assertEquals(State.PAUSED, menuMusic.getState());
        // Setting up the tutorial starts the same menu player again, so menu music carries over
        // into the tutorial, and pausing either screen pauses it.
        ActivityController<Activity> tutorial = next(menu.get()).setup();
        assertEquals(State.STARTED, menuMusic.getState());
        tutorial.pause();
        assertEquals(State.PAUSED, menuMusic.getState());
        menu.resume();
        assertEquals(State.STARTED, menuMusic.getState());

        menu.get().findViewById(R.id.normal_button).performClick();
        menu.pause();
        // Opening the game ends the menu player and creates the game's own player; pausing the
        // game ends that one too, so resuming the menu must create a third player at index 2.
        ActivityController<Activity> game = next(menu.get()).setup();
        assertEquals(State.END, menuMusic.getState());
        ShadowMediaPlayer gameMusic = mPlayers.get(1);
        assertEquals(R.raw.game, gameMusic.getSourceResId());
        assertEquals(State.STARTED, gameMusic.getState());
        game.pause();
        assertEquals(State.END, gameMusic.getState());
        menu.resume();
        assertEquals(R.raw.menu, mPlayers.get(2).getSourceResId());
        assertEquals(State.STARTED, mPlayers.get(2).getState());

        // Quit ends the current menu player and finishes the menu.
        menu.get().findViewById(R.id.quit_button).performClick();
        assertEquals(State.END, mPlayers.get(2).getState());
        assertTrue(menu.get().isFinishing());
    }

    @Test
    public void tutorialPagesThroughThreePages() throws Exception {
        Activity menu = AppStart.launch().get();
        menu.findViewById(R.id.tutorial_button).performClick();
        // This Intent is kept so that a second, fresh tutorial can be built from it below.
        Intent tutorialIntent = shadowOf(menu).getNextStartedActivity();
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // Page 1 labels the prev button "Back", and page 3 labels the next button "Finish"; page 2
        // uses "Previous" and "Next".
        assertPage(tutorial, R.string.tutorial1, R.drawable.tutorial1, "Back", "Next");
        tutorial.findViewById(R.id.next_button).performClick();
        assertPage(tutorial, R.string.tutorial2, R.drawable.tutorial2, "Previous", "Next");
        tutorial.findViewById(R.id.next_button).performClick();
        assertPage(tutorial, R.string.tutorial3, R.drawable.tutorial3, "Previous", "Finish");
        tutorial.findViewById(R.id.prev_button).performClick();
        assertPage(tutorial, R.string.tutorial2, R.drawable.tutorial2, "Previous", "Next");
        tutorial.findViewById(R.id.next_button).performClick();
        // Going from page 2 to page 3 must not finish; only next on page 3 does.
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.next_button).performClick();
        assertTrue(tutorial.isFinishing());

        // A new tutorial starts on page 1, where prev acts as "Back" and finishes the screen.
        Activity again = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        again.findViewById(R.id.prev_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsAreSavedOrCancelledAndCreditsClose() throws Exception {
        // An empty settings file reads as no saved settings
        RuntimeEnvironment.getApplication().openFileOutput("ballSettings.json", 0).close();
        // With an empty file, the defaults are sound, vibration and music on and the red line off.
        Activity settings = openSettings();
        CheckBox sound = settings.findViewById(R.id.sfx_checkBox);
        CheckBox music = settings.findViewById(R.id.music_checkBox);
        CheckBox redline = settings.findViewById(R.id.redline_checkBox);
        assertTrue(sound.isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.vibrate_checkBox)).isChecked());
        assertTrue(music.isChecked());
        assertFalse(redline.isChecked());
        // Clicking toggles music off and the red line on; Save stores both and finishes the
        // screen.
        music.performClick();
        redline.performClick();
        settings.findViewById(R.id.save_button).performClick();
        assertTrue(settings.isFinishing());

        // Saved in the file: they hold in a new start of the app, which plays no music now
        int players = mPlayers.size();
        // An unchanged player count proves that the relaunched menu started no music, because
        // music is now saved as off.
        settings = openSettings();
        assertEquals(players, mPlayers.size());
        sound = settings.findViewById(R.id.sfx_checkBox);
        assertFalse(((CheckBox) settings.findViewById(R.id.music_checkBox)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.redline_checkBox)).isChecked());
        sound.performClick();
        // Cancel finishes without saving, so the sound click is lost and sound reads as checked
        // again on reopening.
        settings.findViewById(R.id.cancel_button).performClick();
        assertTrue(settings.isFinishing());
        settings = openSettings();
        assertTrue(((CheckBox) settings.findViewById(R.id.sfx_checkBox)).isChecked());

        settings.findViewById(R.id.credits_button).performClick();
        Activity credits = next(settings).setup().get();
        assertTrue(credits instanceof CreditsActivity);
        credits.findViewById(R.id.credits_close_button).performClick();
        assertTrue(credits.isFinishing());
    }

    /**
     * Launches the app anew on each call, then opens Settings from that menu.
     */
    private Activity openSettings() throws Exception {
        Activity menu = AppStart.launch().get();
        menu.findViewById(R.id.settings_button).performClick();
        return next(menu).setup().get();
    }

    /** The screen that the activity started last */
    private static ActivityController<Activity> next(Activity from) throws Exception {
        // Robolectric consumes the next Intent the activity started, and AppStart.screen turns it
        // into a controller for that screen.
        return AppStart.screen(shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the text against the string resource, the picture by the drawable resource id it was
     * created from, and both button labels.
     */
    private static void assertPage(Activity tutorial, int text, int picture, String prev, String next) {
        assertEquals(tutorial.getString(text), text(tutorial, R.id.instructions_text));
        ImageView image = tutorial.findViewById(R.id.tutorial_picture);
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(prev, text(tutorial, R.id.prev_button));
        assertEquals(next, text(tutorial, R.id.next_button));
    }
}
