/*
 * Steps through three tutorial pages, each an instruction string with a matching picture. mState
 * indexes the current page. The previous and next buttons change it, then either finish the
 * activity if it runs off either end or call updateState to show that page and relabel the
 * buttons. Menu music pauses and restarts with the activity's visibility.
 */
package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TutorialActivity extends Activity {
    /**
     * Must match the strings and drawables filled in below, and the last-page index 2 checked in
     * updateState.
     */
    private static final int NUM_PAGES = 3;
    private int mState;
    private String[] mInstructions;
    private Drawable[] mPictures;

    private TextView mTextView;
    private ImageView mImageView;

    private Button mPrevButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Initialize the resources
        mState = 0;
        mInstructions = new String[NUM_PAGES];
        mPictures = new Drawable[NUM_PAGES];

        mInstructions[0] = getString(R.string.tutorial1);
        mInstructions[1] = getString(R.string.tutorial2);
        mInstructions[2] = getString(R.string.tutorial3);

        Resources res = getResources();

        mPictures[0] = res.getDrawable(R.drawable.tutorial1);
        mPictures[1] = res.getDrawable(R.drawable.tutorial2);
        mPictures[2] = res.getDrawable(R.drawable.tutorial3);

        // Set button controls and textview
        mPrevButton = (Button)findViewById(R.id.prev_button);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 this button reads Back; pressing it takes mState to -1 and leaves the
                // tutorial.
                mState--;

                if (mState < 0)
                    finish();
                else
                    updateState();
            }
        });

        mNextButton = (Button)findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState++;

                // Next on the last page (index 2) reaches NUM_PAGES and finishes instead of
                // indexing past the arrays.
                if (mState == NUM_PAGES)
                    finish();
                else
                    updateState();
            }
        });

        mTextView = (TextView)findViewById(R.id.instructions_text);

        mImageView = (ImageView)findViewById(R.id.tutorial_picture);

        // Shows page 0; this must come after the lookups above, since updateState uses both views
        // and both buttons.
        updateState();
    }

    @Override
    public void onPause() {
        super.onPause();

        BackgroundMusicPlayer.getInstance().Pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BackgroundMusicPlayer.getInstance().Start(this, R.raw.menu);
    }

    private void updateState() {
        mTextView.setText(mInstructions[mState]);

        mImageView.setImageDrawable(mPictures[mState]);

        // The first page labels the previous button Back because pressing it there exits.
        if (mState == 0)
            mPrevButton.setText(R.string.back_button);
        else
            mPrevButton.setText(R.string.previous_button);

        // Index 2 is the last page when NUM_PAGES is 3, so the next button reads Finish there.
        if (mState == 2)
            mNextButton.setText(R.string.finish_button);
        else
            mNextButton.setText(R.string.next_button);
    }
}
