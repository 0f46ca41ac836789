/*
 * Two Compose wrappers show Media3 video inside a PlayerView hosted by AndroidView. VideoPlayer
 * builds and remembers its own ExoPlayer, hides every controller, clips the view to rounded
 * corners, and toggles play and pause on a debounced tap. Shared Compose state ties its parts
 * together: a player listener sets isBuffering, taps and lifecycle events set isPlaying, and the
 * effects read the PlayerView saved in playerViewRef. VideoPlayerItem calls PlayerHolder.prepare
 * or PlayerHolder.release depending on autoPlay, and shows PlayerHolder.player.
 */
package com.cynorel.faceflare.widget.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import ui.components.FLImage
import ui.theme.ColorPalette

/**
 * repeatMode takes Player.REPEAT_MODE_* values and resizeMode takes
 * AspectRatioFrameLayout.RESIZE_MODE_* values; repeatMode is applied only inside
 * LaunchedEffect(autoPlay), so changing repeatMode alone does not reach the player.
 */
@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(
    modifier: Modifier = Modifier,
    coverUrl: String? = null,
    videoUri: Uri,
    autoPlay: Boolean = true,
    // 循环模式 (0是不循环, 1是循环当前视频, 2是循环全部)
    repeatMode: Int = Player.REPEAT_MODE_OFF,
    cornerRadius: Dp = 12.dp,
    // AspectRatioFrameLayout's resize mode (0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom)
    resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    // GradientDrawable takes pixels, so the radius is converted here; the AndroidView factory
    // reads it only once, when the view is created.
    val cornerRadiusPx = with(density) { cornerRadius.toPx() }

    // 播放器状态
    val isPlaying = remember { mutableStateOf(autoPlay) }
    // Starts true so the cover or spinner covers the view until the first STATE_READY arrives.
    var isBuffering by remember { mutableStateOf(true) }
    // Stays null until the AndroidView factory runs, so every effect reaches the view through a
    // null-safe call.
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }

    // Has no remember keys, so one player lives for the whole composition; a new videoUri is
    // loaded by LaunchedEffect(videoUri), not by building a new player.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUri))
            prepare()

            // 添加播放监听器统一管理状态
            addListener(object : Player.Listener {
                // Only BUFFERING and READY change the flag; IDLE and ENDED leave the last value in
                // place.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> isBuffering = true
                        Player.STATE_READY -> isBuffering = false
                    }
                }
            })
        }
    }

    // The flag is flipped first and then drives the player: when paused (false), a tap sets true
    // and calls play(). The click is chained onto the caller's modifier, so the Box gets both.
    val handlePlayerClick = modifier.debounceNoRippleClickable {
        isPlaying.value = !isPlaying.value
        if (isPlaying.value) {
            exoPlayer.play()
        } else {
            exoPlayer.pause()
        }
    }

    Box(
        modifier = handlePlayerClick
    ) {
        AndroidView(
            factory = { context ->
                PlayerView(context).apply {
                    player = exoPlayer

                    // 基础配置
                    this.resizeMode = resizeMode
                    useController = false
                    controllerHideOnTouch = false
                    controllerAutoShow = false
                    controllerShowTimeoutMs = 0

                    // 移除所有控制器按钮
                    setShowNextButton(false)
                    setShowPreviousButton(false)
                    setShowRewindButton(false)
                    setShowFastForwardButton(false)

                    // 确保控制器隐藏
                    hideController()

                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )

                    // 圆角设置
                    clipToOutline = true
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                    background = GradientDrawable().apply {
                        this.cornerRadius = cornerRadiusPx
                        setColor(Color.BLACK)
                    }

                    // 保存引用
                    playerViewRef.value = this
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { playerView ->
                // 确保每次更新都隐藏控制器
                playerView.apply {
                    useController = false
                    hideController()
                }
            }
        )

        // 加载/占位图
        if (isBuffering) {
            // When a cover URL is given it takes the place of the spinner while buffering.
            if (coverUrl != null) {
                FLImage(
                    modifier = Modifier.fillMaxSize(),
                    model = coverUrl,
                    contentScale = ContentScale.Crop,
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.Center),
                    color = ColorPalette.accent
                )
            }

        }

        // The play icon shows only when paused and not buffering, so it never sits on top of the
        // cover or spinner.
        if (!isPlaying.value && !isBuffering) {
            Image(
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.Center),
                painter = painterResource(R.mipmap.icon_play),
                contentDescription = "Play",
            )
        }
    }

    LaunchedEffect(autoPlay) {
        exoPlayer.repeatMode = repeatMode
        isPlaying.value = autoPlay
        // With playWhenReady set, playback starts on its own once the player reaches READY, with
        // no explicit play() call.
        exoPlayer.playWhenReady = autoPlay
        // 确保控制器隐藏
        playerViewRef.value?.apply {
            useController = false
            hideController()
        }
    }

    // 视频切换处理
    LaunchedEffect(videoUri) {
        // stop, setMediaItem and prepare load the new URI; play() is called only if isPlaying is
        // true, so a paused player stays paused after a switch.
        exoPlayer.stop()
        exoPlayer.setMediaItem(MediaItem.fromUri(videoUri))
        exoPlayer.prepare()
        if (isPlaying.value) exoPlayer.play()
        // 确保控制器隐藏
        playerViewRef.value?.apply {
            useController = false
            hideController()
        }
    }

    // 状态变化时确保控制器隐藏
    LaunchedEffect(isPlaying.value, isBuffering) {
        playerViewRef.value?.apply {
            useController = false
            hideController()
        }
    }

    // 生命周期管理
    DisposableEffect(lifecycleOwner) {
        // ON_PAUSE clears isPlaying, so the ON_RESUME check is false and playback does not start
        // again on resume; the play icon appears and the user must tap.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    exoPlayer.pause()
                    isPlaying.value = false
                }
                Lifecycle.Event.ON_RESUME -> {
                    if (isPlaying.value) exoPlayer.play()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    exoPlayer.release()
                }
                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer stops lifecycle callbacks once the composable leaves composition
        // or the lifecycleOwner changes.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            exoPlayer.release()
        }
    }
}

@Composable
fun VideoPlayerItem(
    modifier: Modifier = Modifier,
    videoUri: Uri,
    autoPlay: Boolean
) {
    val context = LocalContext.current

    // 管理播放器生命周期
    DisposableEffect(videoUri, autoPlay) {
        if (autoPlay) {
            PlayerHolder.prepare(videoUri)
        } else {
            PlayerHolder.release()
        }
        onDispose { /* 全局管理，不在这里释放 */ }
    }

    AndroidView(
        factory = {
            PlayerView(it).apply {
                // The factory runs once and update is not supplied, so the view keeps the
                // PlayerHolder.player reference it read at creation.
                player = PlayerHolder.player
                useController = false
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier
    )
}
