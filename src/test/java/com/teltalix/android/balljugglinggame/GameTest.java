package com.teltalix.android.balljugglinggame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<GameActivity> mGame;
    private GameView mView;
    private Canvas mCanvas;

    @Test
    public void normalGameCatchesScoresEndsAndKeepsItsHighScore() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity menu = AppStart.launch().get();
        menu.findViewById(R.id.normal_button).performClick();
        Intent normal = shadowOf(menu).getNextStartedActivity();

        start(normal);
        assertEquals("Touch", play(1, "Touch"));
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.game && p.getState() == ShadowMediaPlayer.State.STARTED));
        touch(0);
        // The shortest throw lands on the right spring of the bar where it starts
        assertEquals("Score: 1", play(300, "Score: 1"));
        assertEquals(0, shadowOf(mCanvas).getRectPaintHistoryCount()); // red lines are off
        touch(mView.getWidth());
        // The middle throw lands on the right spring one step on; the shortest one, back on the
        // left, finds no spring there and falls
        assertEquals("Score: 2", play(300, "Score: 2"));
        assertEquals("Game over", play(300, "Game over"));
        Context context = mGame.get();
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.spring));

        // After the ad, the game-over screen with the score
        play(100, "-"); // the game over text stays a second, then the ad shows and closes
        Intent over = shadowOf(mGame.get()).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals(2, over.getIntExtra(GameOverActivity.SCORE_EXTRA, 0));
        assertTrue(over.getBooleanExtra(GameOverActivity.IS_HIGH_SCORE_EXTRA, false));
        mGame.pause();

        // The next normal game, after the app is started anew, shows that high score
        AppStart.launch();
        start(normal);
        play(1, "-");
        touch(0);
        assertEquals("High score: 2", play(1, "High score: 2"));
    }

    @Test
    public void theBallsSpeedUpEveryTenPoints() throws Exception {
        AppStart.launch();
        start(new Intent());
        play(1, "Touch");
        touch(0);
        Ball[] balls = (Ball[]) field("mBalls");
        Player player = (Player) field("mPlayer");
        float[] lastY = new float[balls.length];
        // The bar goes under the falling ball that is lowest: on the right, ball i wants position
        // n - i, on the left i + 1
        for (int f = 0; f < 1500 && !"Score: 10".equals(play(1, "Score: 10")); f++) {
            int next = -1;
            for (int i = 0; i < balls.length; i++) {
                if (balls[i].getY() > lastY[i] && (next < 0 || balls[i].getY() > balls[next].getY())) next = i;
                lastY[i] = balls[i].getY();
            }
            int wanted = next < 0 ? player.getPos()
                    : balls[next].getDirection() == Ball.RIGHT ? balls.length - next : next + 1;
            if (wanted != player.getPos()) touch(wanted > player.getPos() ? mView.getWidth() : 0);
        }
        assertEquals((long) (8000 * 0.933f), ((ObjectAnimator[]) field("mAnimateBallX"))[0].getDuration());
    }

    private Object field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(mView);
    }

    private void start(Intent intent) {
        ShadowChoreographer.setPaused(true); // frames come only as the test moves the clock
        mGame = Robolectric.buildActivity(GameActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        mView = mGame.get().findViewById(R.id.theGame);
        mCanvas = new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** Plays frames until the text is drawn, at most the given number; returns the last text. */
    private String play(int frames, String text) {
        String last = null;
        for (int f = 0; f < frames && !text.equals(last) && !mGame.get().isFinishing(); f++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            shadowOf(mCanvas).resetCanvasHistory();
            mView.draw(mCanvas);
            // The latest text but the high score, unless that is the one looked for
            ShadowCanvas drawn = shadowOf(mCanvas);
            for (int i = drawn.getTextHistoryCount() - 1; i >= 0; i--) {
                last = drawn.getDrawnTextEvent(i).text;
                if (last.equals(text) || !last.startsWith("High")) break;
            }
        }
        return last;
    }

    private void touch(float x) {
        mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }
}
