/*
 * Restores the stream volume once every queued sound has finished playing.
 */
package app.gps;

import android.media.MediaPlayer;

import com.cyratia.service.DataService;

public final class VolumeRestoreListener implements MediaPlayer.OnCompletionListener {

    public final DataService service;


    public VolumeRestoreListener(DataService service) {
        this.service = service;
    }


    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {

        // volume back to original when the last sound has finished

        if (--service.playCount == 0) {
            // Fires only when playCount drops to exactly 0. Flag 0 sets the volume without any UI
            // feedback.
            service.audioManager.setStreamVolume(service.audioStream, service.defaultVolume, 0);
        }
    }
}
