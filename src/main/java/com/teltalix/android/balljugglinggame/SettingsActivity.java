/*
 * Shows the four on/off game settings as checkboxes, loaded through GameJSONSerializer when the
 * screen is created. Save writes every checkbox back, closes the serializer and returns. Cancel
 * returns without writing, and Credits opens CreditsActivity. Menu music is paused when the screen
 * leaves the foreground and started again when it returns.
 */
package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Settings page
 */
public class SettingsActivity extends Activity {
    private CheckBox mSfxCheck, mVibrateCheck, mMusicCheck, mRedlineCheck;
    private Button mCancelButton, mSaveButton, mCreditsButton;

    private GameJSONSerializer mSerializer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before setContentView adds content, or Android rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // One serializer is used for both loading and saving the settings.
        mSerializer = GameJSONSerializer.getInstance(this);

        // Get the current settings
        // And set checkbox to it
        mSfxCheck = (CheckBox)findViewById(R.id.sfx_checkBox);
        // Each checkbox starts from the stored value for its key.
        mSfxCheck.setChecked(mSerializer.loadSetting(GameJSONSerializer.SOUND));

        mVibrateCheck = (CheckBox)findViewById(R.id.vibrate_checkBox);
        mVibrateCheck.setChecked(mSerializer.loadSetting(GameJSONSerializer.VIBRATE));

        mMusicCheck = (CheckBox)findViewById(R.id.music_checkBox);
        mMusicCheck.setChecked(mSerializer.loadSetting(GameJSONSerializer.MUSIC));

        mRedlineCheck = (CheckBox)findViewById(R.id.redline_checkBox);
        mRedlineCheck.setChecked(mSerializer.loadSetting(GameJSONSerializer.REDLINE));

        // Cancel settings changes and exit back to main menu
        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so any checkbox changes are dropped.
                finish();
            }
        });

        // Save settings and exit back to main menu
        mSaveButton = (Button)findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save
                mSerializer.saveSetting(GameJSONSerializer.SOUND, mSfxCheck.isChecked());
                mSerializer.saveSetting(GameJSONSerializer.VIBRATE, mVibrateCheck.isChecked());
                mSerializer.saveSetting(GameJSONSerializer.MUSIC, mMusicCheck.isChecked());
                mSerializer.saveSetting(GameJSONSerializer.REDLINE, mRedlineCheck.isChecked());

                // Close runs only after all four saves, and any exception it throws is ignored so
                // the screen still finishes.
                try {
                    mSerializer.Close();
                } catch (Exception ex) {
                }

                finish();
            }
        });

        // Credits
        mCreditsButton = (Button)findViewById(R.id.credits_button);
        mCreditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credits opens on top of this activity, so leaving it returns here.
                Intent i = new Intent(SettingsActivity.this, CreditsActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Music pauses whenever this screen is hidden; onResume starts the menu track again when
        // it comes back.
        BackgroundMusicPlayer.getInstance().Pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BackgroundMusicPlayer.getInstance().Start(this, R.raw.menu);
    }
}
