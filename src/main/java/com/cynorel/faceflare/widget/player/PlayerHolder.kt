package com.cynorel.faceflare.widget.player

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.cynorel.App

/**
 * The one ExoPlayer shared by list items (VideoPlayerItem), so only one video plays at a time.
 * Use it from the main thread.
 */
object PlayerHolder {
    var player: ExoPlayer? = null
        private set

    /** Plays [uri] on the shared player, creating the player on first use. */
    fun prepare(uri: Uri) {
        val exoPlayer = player ?: ExoPlayer.Builder(App.app).build().also { player = it }
        exoPlayer.setMediaItem(MediaItem.fromUri(uri))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    /** Frees the player; the next prepare builds a new one. */
    fun release() {
        player?.release()
        player = null
    }

    /** Stops playback and drops the current item, keeping the player. */
    fun clear() {
        player?.stop()
        player?.clearMediaItems()
    }
}
