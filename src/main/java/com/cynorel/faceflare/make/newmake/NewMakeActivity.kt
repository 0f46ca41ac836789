/*
 * Runs one face-swap make and shows its progress until the job finishes, fails or the user leaves.
 * The companion starters set the MakeAnalytics source, put the job parameters into Intent extras
 * and start the screen, and the lazy properties read those extras back. ComposePage checks the
 * combination of extras, picks either the streaming video path (StreamingMakeViewModel drawing
 * into an I420GLSurfaceView) or the image path (the BaseActivity viewModel), starts the job once
 * and draws progress. observeLoading collects finish, result and error flows and closes the
 * screen, and a successful finish also sends analytics. Both back actions go through a confirm
 * dialog that records the progress reached before finishing.
 */
package com.cynorel.faceflare.make.newmake

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.analytics.make.MakeAnalytics
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.dialog.NormalWhiteDialog
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.make.multi.FaceSwapConfig
import com.cynorel.faceflare.ui.widget.I420GLSurfaceView
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLTopBar
import frames.FrameProgressBar
import com.cynorel.faceflare.utils.MediaTypeChecker
import ui.theme.ColorPalette
import ui.theme.TextStyles
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * The activity's viewModel comes from BaseActivity through the type argument. Every job parameter
 * is read from the launching Intent, so the screen only works when started through one of the
 * companion functions.
 */
class NewMakeActivity : BaseActivity<NewMakeActivityViewModel>() {

    /**
     * Read on first access and false when the extra is absent. Only startMultiFaceSwap sets it.
     */
    private val isMultiFaceSwap: Boolean by lazy {
        intent.getBooleanExtra("isMultiFaceSwap", false)
    }

    /**
     * Set only by startBatchMake. It makes every other mode check in this class fall through to
     * the batch branch.
     */
    private val isBatchImage: Boolean by lazy {
        intent.getBooleanExtra("isBatchImage", false)
    }

    /**
     * On API 33 and up the typed getter is used. Older versions use the untyped getter with a safe
     * cast, so a value that is not a Uri gives null instead of throwing.
     */
    private val targetSource: Uri? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("targetSource", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("targetSource") as? Uri
        }
    }

    /**
     * Read as a Serializable. startMultiFaceSwap never puts it, so it is null in multi face swap.
     */
    private val avatarEntity: AvatarEntity? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("avatarEntity", AvatarEntity::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("avatarEntity") as? AvatarEntity
        }
    }

    /**
     * A missing list becomes an empty one, which ComposePage then rejects as an invalid batch.
     */
    private val batchImageUris: List<Uri> by lazy {
        val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra("batchImageUris", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra("batchImageUris")
        }
        list ?: emptyList()
    }

    /**
     * Defaults to 0. It is passed to every start call and to every resultRecorder report.
     */
    private val coinCost: Int by lazy {
        intent.getIntExtra("coinCost", 0)
    }

    private val isTemplate: Boolean by lazy {
        intent.getBooleanExtra("isTemplate", false)
    }

    /**
     * Only read by submitMakeAndFinish, and only when isTemplate is true.
     */
    val templateUuid: String? by lazy {
        intent.getStringExtra("template_uuid")
    }

    val templateName: String? by lazy {
        intent.getStringExtra("template_name")
    }

    /**
     * Mapped to a make type by makeTypeString. A value other than free, paid or vip gives null
     * there, and then no completion report is sent.
     */
    private val templatePricingType: String? by lazy {
        intent.getStringExtra("template_pricing_type")
    }

    /**
     * Created on first use with the activity and its contentResolver. It receives the start,
     * cancel and complete reports for the target.
     */
    private val resultRecorder by lazy { FaceSwapAnalytics(this, contentResolver) }

    /**
     * Scoped to this activity through ViewModelProvider, separate from BaseActivity's viewModel.
     * Video makes run here, and image and batch makes run in viewModel.
     */
    internal val streamingViewModel: StreamingMakeViewModel by lazy { ViewModelProvider(this)[StreamingMakeViewModel::class.java] }

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)
        // This enabled callback takes every system back press, so back never finishes the screen
        // directly. It always shows the confirm dialog first.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                batchCancelAction()
            }
        })
        // The result screen opens for the finished make (this screen closes itself).
        lifecycleScope.launch { observeMakeResults(merge(viewModel.resultUriFlow.filterNotNull(), streamingViewModel.uriFlow)) }
    }

    /**
     * Starts three separate collectors in lifecycleScope. Whichever flow emits first decides how
     * the screen closes.
     */
    override fun observeLoading() {
        super.observeLoading()
        // Video is decided from targetSource alone, so each of the three buckets below comes from
        // streamingViewModel for a video target and from viewModel otherwise. Unlike useStreaming in
        // ComposePage, this check does not exclude batch.
        val isVideo = targetSource?.let { MediaTypeChecker.getMediaType(this, it) == "Video" || MediaTypeChecker.isVideo(it) } == true
        val finishedFlow = if (isVideo) streamingViewModel.isFinished else viewModel.makeFinishedFlow
        val resultFlow = if (isVideo) streamingViewModel.uriFlow else viewModel.uriListFlow
        val errorFlow = if (isVideo) streamingViewModel.messageFlow else viewModel.errorMessageFlow.filterNotNull()
        lifecycleScope.launch {
            // Only a true emission sends the analytics reports. A false emission is ignored, and
            // the screen stays open until a result or an error arrives.
            finishedFlow.collect { success ->
                if (success) submitMakeAndFinish()
            }
        }
        lifecycleScope.launch {
            // Any emission closes the screen, whatever its value. For a successful make,
            // submitMakeAndFinish only reports, and the finish happens here.
            resultFlow.collect { finish() }
        }
        lifecycleScope.launch {
            // Each error message is shown as a short toast before the screen closes.
            errorFlow.collect { message ->
                Toast.makeText(this@NewMakeActivity, message, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Checks the extras, chooses a pipeline, starts the job and lays out either the batch screen
     * or the single and multi screen. For example, a batch with an avatar and three uris passes
     * the checks, while a multi face swap with a null target fails them.
     */
    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // Batch needs an avatar and at least one uri. Single needs both a target and an avatar.
        // Multi face swap needs a target but no avatarEntity.
        val isBatchInvalid = isBatchImage && (avatarEntity == null || batchImageUris.isEmpty())
        val isSingleInvalid = !isBatchImage && !isMultiFaceSwap && (targetSource == null || avatarEntity == null)
        val isMultiInvalid = !isBatchImage && isMultiFaceSwap && targetSource == null
        if (isBatchInvalid || isSingleInvalid || isMultiInvalid) {
            val failMessage = stringResource(R.string.str_make_fail)
            // Keyed on Unit, so the toast and finish run once and are not repeated on
            // recomposition. The return below skips starting any job.
            LaunchedEffect(Unit) {
                Toast.makeText(this@NewMakeActivity, failMessage, Toast.LENGTH_SHORT).show()
                finish()
            }
            return
        }

        // Batch is excluded, so a batch whose first uri is a video still takes the image path.
        val useStreaming = !isBatchImage && targetSource?.let {
            MediaTypeChecker.getMediaType(this@NewMakeActivity, it) == "Video" || MediaTypeChecker.isVideo(it)
        } == true

        // 状态
        val progress by (if (useStreaming) streamingViewModel.progressFlow else viewModel.progressFlow).collectAsStateWithLifecycle()
        val frames by (if (useStreaming) streamingViewModel.framesFlow else viewModel.framesFlow).collectAsStateWithLifecycle()
        (if (useStreaming) streamingViewModel.statusFlow else viewModel.statusFlow).collectAsStateWithLifecycle()
        // Remembered with the initial targetSource. It is never reassigned in this class.
        val displaySource by remember { mutableStateOf<Any?>(targetSource) }
        // The current image, index and total always come from viewModel, even for streaming,
        // because only the batch job emits them.
        val currentImage by viewModel.currentImageFlow.collectAsStateWithLifecycle()
        val currentIndex by viewModel.currentIndexFlow.collectAsStateWithLifecycle()
        val totalCount by viewModel.totalCountFlow.collectAsStateWithLifecycle()

        // 启动换脸任务
        LaunchedEffect(Unit) {
            // The start report needs a target. For a batch this is the first uri put in by
            // startBatchMake.
            targetSource?.let { resultRecorder.reportStart(it, coinCost, isTemplate) }
            val recordType = makeTypeString()
            // The branch order matters. Batch is tested first, so it never streams. Multi image
            // comes before single image, and the else branch covers both video cases.
            when {
                isBatchImage -> {
                    // The checks above return early when a batch has no avatar, so avatarEntity is
                    // non-null here.
                    viewModel.startBatchImageFaceSwap(batchImageUris, avatarEntity!!, coinCost, recordType)
                }
                !useStreaming && isMultiFaceSwap -> {
                    // The configs are handed over through App.app by startMultiFaceSwap. If they
                    // were never set, the non-null assertion throws here.
                    viewModel.startMultiFaceSwap(this@NewMakeActivity, targetSource!!, App.app.faceSwapConfigs!!, coinCost, recordType)
                }
                !useStreaming -> {
                    viewModel.startImageFaceSwap(targetSource!!, avatarEntity!!, coinCost, isTemplate, recordType)
                }
                else -> {
                    // Frame rate and streaming settings are applied before either video make
                    // starts.
                    streamingViewModel.setFrameRate(15)
                    streamingViewModel.configureStreaming(10.0, 20.0, 2)
                    // give the surface view time to attach its renderer
                    delay(800L)
                    // Multi video uses the shared configs and no avatar. Single video uses
                    // avatarEntity, which the checks guarantee is present.
                    if (isMultiFaceSwap) {
                        streamingViewModel.startMultiVideoMake(targetSource!!, App.app.faceSwapConfigs!!, coinCost, recordType)
                    } else {
                        streamingViewModel.startVideoMake(targetSource!!, avatarEntity!!, coinCost, isTemplate, recordType)
                    }
                }
            }
        }

        // The batch layout replaces everything below, so the code after this return only serves
        // single and multi makes.
        if (isBatchImage) {
            BatchMakingContent(padding, batchImageUris, currentImage, progress, currentIndex, totalCount)
            return
        }

        Column(modifier = Modifier.fillMaxSize()) {
            // The top bar back button opens the same confirm dialog as system back.
            FLTopBar(title = "", onBack = { batchCancelAction() })
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(16.dp))
            ) {
                if (useStreaming) {
                    // Starts true each time the streaming branch enters composition. It turns
                    // false once the renderer reports its first frame.
                    var showThumbnail by remember { mutableStateOf(true) }
                    val lifecycleOwner = LocalLifecycleOwner.current
                    // The thumbnail covers the surface until the renderer reports its first frame.
                    // On pause the renderer is paused and detached from streamingViewModel. On resume it
                    // is unpaused and attached again. On destroy streamingViewModel is released.
                    AndroidView(
                        factory = { ctx ->
                            val view = I420GLSurfaceView(ctx)
                            view.renderer.setOnFirstFrameListener { showThumbnail = false }
                            view.postDelayed({ streamingViewModel.attachRenderer(view.renderer) }, 600L)
                            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, e ->
                                when (e) {
                                    // After a resume the renderer is unpaused and the GL view
                                    // resumed before the delayed attach, so frames arrive at a
                                    // running renderer.
                                    Lifecycle.Event.ON_RESUME -> {
                                        view.renderer.setPaused(false)
                                        view.onResume()
                                        view.postDelayed({ streamingViewModel.attachRenderer(view.renderer) }, 600L)
                                    }
                                    // Detaching before view.onPause stops streamingViewModel from
                                    // sending frames while the GL view is paused.
                                    Lifecycle.Event.ON_PAUSE -> {
                                        view.renderer.setPaused(true)
                                        streamingViewModel.attachRenderer(null)
                                        view.onPause()
                                    }
                                    // Destroy also releases streamingViewModel, after the renderer
                                    // is paused and detached.
                                    Lifecycle.Event.ON_DESTROY -> {
                                        view.renderer.setPaused(true)
                                        streamingViewModel.attachRenderer(null)
                                        streamingViewModel.release()
                                    }
                                    else -> Unit
                                }
                            })
                            view
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                    // Detach when this leaves composition so streamingViewModel does not keep feeding a
                    // renderer whose view is gone.
                    DisposableEffect(Unit) {
                        onDispose { streamingViewModel.attachRenderer(null) }
                    }
                    // Drawn after the AndroidView in the same Box, so it sits on top of the
                    // surface until it is removed.
                    if (showThumbnail) {
                        FLImage(
                            modifier = Modifier.fillMaxSize(),
                            model = R.mipmap.default_thubnail,
                            contentScale = ContentScale.Crop
                        )
                    }
                } else {
                    val image = if (isBatchImage) {
                        currentImage ?: batchImageUris.firstOrNull()
                    } else {
                        displaySource
                    }
                    // The image is scaled to fill the width, so a tall image may be cut off at the
                    // bottom.
                    FLImage(
                        modifier = Modifier.fillMaxSize(),
                        model = image,
                        contentScale = ContentScale.FillWidth
                    )
                }
                // Drawn last, so the avatar spinner overlays the bottom-left corner of the
                // preview.
                headProgress()
            }

            Spacer(modifier = Modifier.height(24.dp))
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 80.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The frame strip is used once the pipeline provides frames. Before that, a plain
                // bar is drawn, where progress 0.4 fills 40% of the track.
                if (frames.isNotEmpty()) {
                    FrameProgressBar(progress, frames, Modifier.fillMaxWidth())
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .height(8.dp)
                            .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(progress)
                                .height(8.dp)
                                .background(ColorPalette.accent, RoundedCornerShape(3.dp))
                        )
                    }
                }
                Spacer(modifier = Modifier.height(32.dp))
                FLText(text = stringResource(R.string.str_making), style = TextStyles.body.copy(fontSize = 20.sp))
                if (isBatchImage && totalCount > 0) {
                    Spacer(modifier = Modifier.height(8.dp))
                    FLText(
                        text = stringResource(R.string.str_batch_progress, currentIndex.coerceAtLeast(1), totalCount),
                        style = TextStyles.body.copy(color = ColorPalette.primary, fontSize = 16.sp)
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                FLText(text = stringResource(R.string.str_stay_on_page), style = TextStyles.body.copy(fontSize = 14.sp))
            }
        }
    }

    /**
     * Draws the avatar with a spinner around it at the preview's bottom-left corner. Multi face
     * swap has no single avatar, so nothing is drawn for it.
     */
    @Composable
    fun BoxScope.headProgress() {
        if (isMultiFaceSwap) return
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, bottom = 20.dp)
        ) {
            FLImage(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .align(Alignment.Center)
                    .border(2.dp, Color.White.copy(alpha = 0.3f), CircleShape),
                model = avatarEntity?.avatarPath
            )
            // Without a progress value this Material indicator spins indefinitely. The actual
            // percentage is shown only in the bar.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.Center),
                color = ColorPalette.primary,
                strokeWidth = 3.dp
            )
        }
    }

    /**
     * The batch layout: a title, a large preview of the current image, a counter badge, a strip of
     * every input, a progress bar and a status line.
     */
    @Composable
    fun BatchMakingContent(
        padding: PaddingValues,
        imageUris: List<Uri>,
        currentImage: Any?,
        progress: Float,
        currentIndex: Int,
        total: Int
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            FLTopBar(title = "", onBack = { batchCancelAction() })
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            ) {
                FLText(
                    text = stringResource(R.string.str_batch_processing_title),
                    style = TextStyles.title.copy(fontSize = 24.sp)
                )
                Spacer(modifier = Modifier.height(6.dp))
                FLText(
                    text = stringResource(R.string.str_batch_processing_hint),
                    style = TextStyles.body.copy(color = ColorPalette.textSecondary, fontSize = 13.sp)
                )
            }
            Spacer(modifier = Modifier.height(18.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF1C1C22))
            ) {
                // Falls back to the first uri until viewModel emits a current image.
                FLImage(
                    modifier = Modifier.fillMaxSize(),
                    model = currentImage ?: imageUris.firstOrNull(),
                    contentScale = ContentScale.Crop
                )
                // fade at the bottom of the preview
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(112.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 0.82f))
                            )
                        )
                )
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.58f))
                        .padding(horizontal = 12.dp, vertical = 7.dp)
                ) {
                    // The index is raised to at least 1 and the total to at least the list size.
                    // With currentIndex 0, total 0 and five uris, the arguments become 1 and 5.
                    FLText(
                        text = stringResource(
                            R.string.str_batch_progress,
                            currentIndex.coerceAtLeast(1),
                            total.coerceAtLeast(imageUris.size)
                        ),
                        style = TextStyles.body.copy(fontSize = 13.sp)
                    )
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp)
                ) {
                    FLImage(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .border(2.dp, Color.White.copy(alpha = 0.35f), CircleShape),
                        model = avatarEntity?.avatarPath
                    )
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(50.dp)
                            .align(Alignment.Center),
                        color = ColorPalette.primary,
                        strokeWidth = 3.dp
                    )
                }
            }
            Spacer(modifier = Modifier.height(14.dp))
            LazyRow(
                modifier = Modifier.height(60.dp),
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are keyed by uri string. Only the item whose position equals currentIndex
                // is fully opaque, and the rest are drawn at 0.6 alpha.
                itemsIndexed(imageUris, key = { _, uri -> uri.toString() }) { index, uri ->
                    FLImage(
                        modifier = Modifier
                            .size(60.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .alpha(if (index == currentIndex) 1f else 0.6f),
                        model = uri,
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 18.dp)
                    .padding(bottom = padding.calculateBottomPadding()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.White.copy(alpha = 0.14f))
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .height(8.dp)
                            .background(
                                Brush.horizontalGradient(listOf(ColorPalette.accentStart, ColorPalette.accent)),
                                RoundedCornerShape(4.dp)
                            )
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
                // Uses the same clamped index and total as the badge, so both counters always show
                // the same numbers.
                FLText(
                    text = stringResource(
                        R.string.str_batch_processing_item,
                        currentIndex.coerceAtLeast(1),
                        total.coerceAtLeast(imageUris.size)
                    ),
                    style = TextStyles.body.copy(fontSize = 16.sp)
                )
                Spacer(modifier = Modifier.height(5.dp))
                FLText(
                    text = stringResource(R.string.str_stay_on_page),
                    style = TextStyles.body.copy(color = ColorPalette.textSecondary, fontSize = 13.sp)
                )
            }
        }
    }

    /**
     * Template makes are typed by pricing type alone. For example, "paid" gives "template_credits"
     * and an unknown value gives null. Other makes are typed by mode, with batch tested first, so
     * a multi face swap on a video target gives "video_multi".
     */
    private fun makeTypeString(): String? {
        if (isTemplate) {
            return when (templatePricingType) {
                "free" -> "template_free"
                "paid" -> "template_credits"
                "vip" -> "template_member"
                else -> null
            }
        }
        val isVideoMaking = targetSource?.let { MediaTypeChecker.getMediaType(this, it) == "Video" || MediaTypeChecker.isVideo(it) } ?: false
        return when {
            isBatchImage -> "photo_batch"
            isMultiFaceSwap && isVideoMaking -> "video_multi"
            isMultiFaceSwap -> "photo_multi"
            isVideoMaking -> "video_single"
            else -> "photo_single"
        }
    }

    /**
     * Used as the cancel path for every mode. Confirming goes to singleCancelAction, and
     * dismissing the dialog leaves the job running.
     */
    private fun batchCancelAction() {
        NormalWhiteDialog(
            message = getString(R.string.str_make_retantion),
            onConfirm = { singleCancelAction() }
        ).showSafely(this)
    }

    /**
     * Reads the current progress from whichever view model matches the target's media type and
     * sends it with the cancel report. Without a target nothing is reported, but the screen still
     * closes.
     */
    private fun singleCancelAction() {
        targetSource?.let {
            val progress = if (MediaTypeChecker.getMediaType(this, it) == "Video" || MediaTypeChecker.isVideo(it)) {
                streamingViewModel.progressFlow.value
            } else {
                viewModel.progressFlow.value
            }
            resultRecorder.reportCancel(it, coinCost, isTemplate, progress)
        }
        finish()
    }

    /**
     * Sends the completion analytics. A null make type returns before either report is sent.
     */
    private fun submitMakeAndFinish() {
        val makeType = makeTypeString() ?: return
        val effectiveUuid = if (isTemplate) templateUuid else null
        // MainScope is not tied to this activity's lifecycle, so the launch is not cancelled when
        // the result flow closes the screen right after.
        MainScope().launch {
            MakeAnalytics.reportMake(makeType, effectiveUuid)
        }
        // Runs synchronously. targetSource may be null, and this call passes it on as it is.
        resultRecorder.reportComplete(targetSource, coinCost, isTemplate, makeType)
    }

    /**
     * onDestroy also runs when the activity is recreated, so this call is made on every recreation
     * as well as on a real exit.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.app.setupAnalyticsOn(false)
    }

    companion object {
        /**
         * The analytics source is set before launch. It uses the template values first, then the
         * target's source type, then an empty string. The extra keys must match the ones read by
         * the lazy properties.
         * [customFileFrom] is the avatar, [type] the make's cost in credits (which FaceSwapAnalytics
         * reads as the template type), [fromTemplate] whether the target is a template.
         */
        fun startTemplateMake(
            context: Context,
            customFileFrom: AvatarEntity?,
            targetSource: Uri?,
            type: Int = 0,
            fromTemplate: Boolean = false,
            templateUuid: String? = null,
            templateName: String? = null,
            templatePricingType: String? = null
        ) {
            // When templateUuid is null and getSourceType also returns null, the id becomes an
            // empty string.
            MakeAnalytics.setSourceId(templateUuid ?: MakeAnalytics.getSourceType(targetSource) ?: "")
            MakeAnalytics.setSourceName(templateName ?: MakeAnalytics.getSourceType(targetSource) ?: "")
            val intent = Intent(context, NewMakeActivity::class.java)
            intent.putExtra("avatarEntity", customFileFrom)
            intent.putExtra("targetSource", targetSource)
            intent.putExtra("coinCost", type)
            intent.putExtra("isTemplate", fromTemplate)
            intent.putExtra("template_uuid", templateUuid)
            intent.putExtra("template_name", templateName)
            intent.putExtra("template_pricing_type", templatePricingType)
            context.startActivity(intent)
        }

        /**
         * The first uri is also put as targetSource, so the start, cancel and complete reports
         * have a target. An empty list leaves the target null and the batch check rejects it.
         */
        fun startBatchMake(context: Context, avatarEntity: AvatarEntity, imageUris: ArrayList<Uri>, coinCost: Int = 0) {
            val firstUri = imageUris.firstOrNull()
            MakeAnalytics.setSourceId("batch_photo")
            MakeAnalytics.setSourceName("batch_photo")
            val intent = Intent(context, NewMakeActivity::class.java)
            intent.putExtra("avatarEntity", avatarEntity)
            intent.putExtra("targetSource", firstUri)
            intent.putParcelableArrayListExtra("batchImageUris", imageUris)
            intent.putExtra("coinCost", coinCost)
            intent.putExtra("isTemplate", false)
            intent.putExtra("isBatchImage", true)
            context.startActivity(intent)
        }

        /**
         * The configs travel through App.app instead of the Intent. No avatar extra is put, which
         * the multi check in ComposePage accepts.
         */
        fun startMultiFaceSwap(context: Context, targetSource: Uri?, faceSwapConfigs: List<FaceSwapConfig>, coinCost: Int = 0) {
            MakeAnalytics.setSourceId(MakeAnalytics.getSourceType(targetSource) ?: "")
            MakeAnalytics.setSourceName(MakeAnalytics.getSourceType(targetSource) ?: "")
            // Set before startActivity, so the configs are in place when ComposePage reads them to
            // start the job.
            App.app.faceSwapConfigs = faceSwapConfigs
            val intent = Intent(context, NewMakeActivity::class.java)
            intent.putExtra("targetSource", targetSource)
            intent.putExtra("coinCost", coinCost)
            intent.putExtra("isTemplate", false)
            intent.putExtra("isMultiFaceSwap", true)
            context.startActivity(intent)
        }
    }
}
