/*
 * Shows the credits screen full screen with a close button that finishes it, pausing and resuming
 * the shared menu music along with the activity.
 */
package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Activity that declares the credits and requirements of the game
 */
public class CreditsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide the action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flag are set before setContentView, which window
        // features require.
        setContentView(R.layout.activity_credits);

        Button mButton = (Button)findViewById(R.id.credits_close_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause keeps the song id, so the Start call in onResume with the same menu track simply
        // resumes it.
        BackgroundMusicPlayer.getInstance().Pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BackgroundMusicPlayer.getInstance().Start(this, R.raw.menu);
    }
}
