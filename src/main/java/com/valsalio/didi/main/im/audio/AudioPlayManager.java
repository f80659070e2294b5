/*
 * Plays voice clips through a lazily created singleton that holds one MediaPlayer, the uri it
 * plays and that clip's listener as shared state. startPlay stops whatever is playing, then
 * prepares the new clip synchronously and starts it. Completion, errors and failed setup all end
 * in release, which clears all three fields. A later stopPlay then finds no player and sends no
 * second callback.
 */
package com.valsalio.didi.main.im.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one voice message at a time. Starting a clip stops the one playing, whose listener then
 * gets onStop.
 */
public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static AudioPlayManager instance;

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener playListener;

    private AudioPlayManager() {
    }

    public synchronized static AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    public void startPlay(Context context, Uri audioUri, IAudioPlayListener listener) {
        if (context == null || audioUri == null) {
            return;
        }
        // Sends onStop to the old clip's listener before the new listener is stored.
        stopPlay();
        playingUri = audioUri;
        playListener = listener;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mediaPlayer.setDataSource(context.getApplicationContext(), audioUri);
            mediaPlayer.setOnCompletionListener(mp -> {
                // Copied before release clears the fields, so onComplete gets the finished clip
                // and this listener is not also told onStop.
                Uri uri = playingUri;
                IAudioPlayListener l = playListener;
                release();
                if (l != null) {
                    l.onComplete(uri);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "play error " + what + "/" + extra);
                stopPlay();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            // prepare blocks the calling thread until the source is ready. A failure here lands in
            // the catch below, which tells the listener onStop without an onStart.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (listener != null) {
                listener.onStart(audioUri);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + audioUri, e);
            stopPlay();
        }
    }

    /**
     * Stops the clip playing, if any, and tells its listener.
     */
    public void stopPlay() {
        // Read before release clears them, so the callback below still names the stopped clip.
        Uri uri = playingUri;
        IAudioPlayListener l = playListener;
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop", e);
        }
        release();
        if (l != null) {
            l.onStop(uri);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playingUri = null;
        playListener = null;
    }
}
