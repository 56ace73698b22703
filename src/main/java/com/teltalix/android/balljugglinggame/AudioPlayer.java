package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Plays a short sound once, off the UI thread. The player is released when the sound ends.
 */
public class AudioPlayer extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private int mSoundId;

    public AudioPlayer(Context context, int soundId) {
        mContext = context;
        mSoundId = soundId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MediaPlayer player = MediaPlayer.create(mContext, mSoundId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();

        return null;
    }
}
