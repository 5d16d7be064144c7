/*
 * A non-null mRecorder marks an active recording. startRecord sets it only once the MediaRecorder
 * has started, stopRecording clears it before stopping, and the ticker checks it each round to
 * decide whether to run again. The callbacks all go to the listener given to the latest
 * startRecord. These fields are shared without locking with the ticker, which runs on the main
 * thread.
 */
package org.apache.cordova.plugins.sdk.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records a voice clip with the device's MediaRecorder into the app's cache folder, reporting on
 * the main thread its start, the elapsed time about every 100 ms, and its end or failure.
 */
public class AudioRecorder {

    /**
     * Tick interval, so onTimeUpgrade comes roughly ten times a second.
     */
    private static final long TICK_MILLIS = 100;

    private final Context mContext;

    /**
     * Runs the ticker, so onTimeUpgrade always arrives on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaRecorder mRecorder;

    /**
     * Path of the latest clip. It is kept after stopping so the finish callback can report it and
     * the failure path can delete it.
     */
    private String mFilePath;

    /**
     * Read from elapsedRealtime, which wall-clock changes don't move, so elapsed times never jump
     * backwards.
     */
    private long mStartTime;

    private OnAudioRecordListener mListener;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                // Reports the time since start, about 100, 200, 300 ms on successive ticks; the
                // listener may call stopRecording from inside this call.
                mListener.onTimeUpgrade(elapsed());
                // the listener may have stopped the recording
                if (mRecorder != null) {
                    // Reschedules itself only while still recording. stopRecording also removes
                    // any pending tick.
                    mHandler.postDelayed(this, TICK_MILLIS);
                }
            }
        }
    };

    public AudioRecorder(Context context) {
        mContext = context;
    }

    public void startRecord(OnAudioRecordListener listener) {
        mListener = listener;
        // A new file for each clip in the cache directory, named by the current milliseconds.
        File file = new File(mContext.getCacheDir(), "audio_" + System.currentTimeMillis() + ".m4a");
        mFilePath = file.getPath();
        mRecorder = new MediaRecorder();
        try {
            // Throws IOException when the file can't be created, e.g. when the cache path is not a
            // directory, as AudioTest arranges; that lands in the catch below.
            file.createNewFile();
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Out of order it throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On any failure the recorder is released and cleared and the empty file removed.
            // onRecordFailed gets 0 ms, and no tick is ever scheduled.
            mRecorder.release();
            mRecorder = null;
            file.delete();
            listener.onRecordFailed(e, 0);
            return;
        }
        // The clock starts only after start() succeeds, so setup time isn't counted.
        mStartTime = SystemClock.elapsedRealtime();
        listener.onRecordStart(mFilePath);
        mHandler.postDelayed(mTicker, TICK_MILLIS);
    }

    public void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        // Removed first so that no onTimeUpgrade can follow the finish or failure callback.
        mHandler.removeCallbacks(mTicker);
        long time = elapsed();
        MediaRecorder recorder = mRecorder;
        // Cleared before stop(), so a repeated call returns early and a tick that is already
        // running does not reschedule.
        mRecorder = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopping a recorder that took in no sound fails
            new File(mFilePath).delete();
            mListener.onRecordFailed(e, time);
            return;
        } finally {
            // release runs on both paths, including the failure path that returns early.
            recorder.release();
        }
        // Reports the time read before stop(): a clip stopped at 3050 ms reports 3050.
        mListener.onRecordFinished(mFilePath, time);
    }

    private long elapsed() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }

    public interface OnAudioRecordListener {
        void onRecordStart(String filePath);

        void onTimeUpgrade(long timeMills);

        void onRecordFinished(String filePath, long timeMills);

        void onRecordFailed(Exception e, long timeMills);
    }
}
