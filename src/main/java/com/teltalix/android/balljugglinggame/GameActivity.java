package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity that defines the actual game's view, with the main SurfaceView for the game dubbed
 * GameView. This allows an easy way to add display items next to the game itself
 */
public class GameActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide the action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }

    @Override
    public void onPause() {
        super.onPause();
        GameView mGame = (GameView)findViewById(R.id.theGame);
        // Leaving the game ends it: the game is paused, the music released and the activity
        // finished, so a game is never resumed.
        mGame.PauseGame();

        BackgroundMusicPlayer.getInstance().Stop();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start recreates the player because Stop cleared the song id, so the game song always
        // starts fresh.
        BackgroundMusicPlayer.getInstance().Start(this, R.raw.game);
    }
}
