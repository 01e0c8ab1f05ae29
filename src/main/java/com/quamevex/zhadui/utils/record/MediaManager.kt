package com.quamevex.zhadui.utils.record

import android.media.MediaPlayer
import com.orhanobut.logger.Logger

/**
 * Plays one sound at a time through a single MediaPlayer.
 */
object MediaManager {
    private var player: MediaPlayer? = null
    private var paused = false

    /** Stops what is playing and plays path (a file or a URL); listener runs when it ends. */
    fun playSound(path: String?, listener: MediaPlayer.OnCompletionListener) {
        // Releasing first means the previous sound's listener never fires.
        release()
        // A null path only stops the current sound.
        if (path == null) return
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setOnCompletionListener(listener)
            mp.setDataSource(path)
            // prepare() is synchronous, so with a URL it blocks the calling thread.
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            Logger.e(e, "cannot play $path")
            // On failure the listener is never called.
            release()
        }
    }

    fun pause() {
        if (player?.isPlaying == true) {
            player?.pause()
            paused = true
        }
    }

    fun resume() {
        // paused is set only by pause(), so a sound that finished is not restarted.
        if (paused) {
            player?.start()
            paused = false
        }
    }

    fun release() {
        player?.release()
        player = null
        paused = false
    }
}
