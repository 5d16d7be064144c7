package com.sohu.kuaizhan.wrapper.community;

import android.media.MediaPlayer;

/**
 * Plays one audio file at a time with the device's MediaPlayer.
 */
public class AudioPlayer {

    private MediaPlayer mMediaPlayer;

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * May be called any number of times. Afterwards the player is null, so isPlaying() reports
     * false.
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            // stop() is skipped on a player that is not playing. release() alone frees it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stops what plays now and plays path; the listener hears of its end, or of a file that can't
     * be played.
     */
    public void playAudio(String path, final PlayListener listener) {
        // Releases any earlier player first, so only one plays at a time.
        stopPlay();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
                listener.onPlayFinished();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                listener.onPlayError();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // prepare() is synchronous: it blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // A path that can't be set, prepared or started releases the player and reports an
            // error.
            stopPlay();
            listener.onPlayError();
        }
    }

    public interface PlayListener {
        void onPlayFinished();

        void onPlayError();
    }
}
