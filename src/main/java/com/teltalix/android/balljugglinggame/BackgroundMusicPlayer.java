package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays music in the application
 */
public class BackgroundMusicPlayer {

    /**
     * All state is static, so every caller shares one player and one current song.
     */
    private static MediaPlayer mMediaPlayer;
    private static int mSongId;
    private static boolean mMusicOn;
    private static BackgroundMusicPlayer mPlayer = null;

    /** Gets an instance of the BackgroundMusicPlayer */
    public static BackgroundMusicPlayer getInstance() {

        if (mPlayer == null) {
            mPlayer = new BackgroundMusicPlayer();
        }

        return mPlayer;
    }

    protected BackgroundMusicPlayer() {
        mMusicOn = false;
    }

    /** Starts playing music */
    public void Start(Context context, int songId) {

        if (GameJSONSerializer.getInstance(context).loadSetting(GameJSONSerializer.MUSIC)) {

            mMusicOn = true;

            // If paused, currently playing song is still same song, so start is all that's needed
            if (songId != mSongId) {
                // A different song releases the old player first. After Stop, mSongId is -1, so
                // any song is then created fresh.
                Stop();
                mSongId = songId;
                mMediaPlayer = MediaPlayer.create(context, songId);
                mMediaPlayer.setLooping(true);
            }

            mMediaPlayer.start();

        }
    }

    /** Stops playing music */
    public void Stop() {

        if (mMusicOn) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // -1 makes the next Start build a new player. Pause leaves the id alone, so Start
            // after a pause resumes the same song.
            mSongId = -1;
        }
    }

    /** Pauses playing music */
    public void Pause() {
        if (mMusicOn && mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }
}
