package com.valsalio.didi.main.im.audio;

import android.net.Uri;

/**
 * Callbacks of AudioPlayManager, each with the uri of the clip concerned.
 */
public interface IAudioPlayListener {
    void onStart(Uri playingUri);

    void onStop(Uri stopUri);

    void onComplete(Uri completeUri);
}
