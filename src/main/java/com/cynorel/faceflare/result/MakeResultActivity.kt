/*
 * Shows a finished image or video result passed in through intent extras, lets the user save it to
 * the device's media store or send it to a share target, and offers report, feedback and rating
 * flows. sharePlatform is the entry point from the share row: on first use it copies the result
 * file with FileUtils.copyToMedia and keeps the returned Uri in savedUri, so later taps go
 * straight to shareToPlatform with that Uri. Each share path builds an ACTION_SEND intent that
 * grants read access to the Uri, and falls back to the system chooser when the target activity
 * cannot be started. Three Compose state flags drive the rating, thank-you and feedback dialogs.
 * The companion's launch writes the extras that the lazy properties read back.
 */
package com.cynorel.faceflare.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.setting.FeedbackDialog
import com.cynorel.faceflare.setting.RatingDialog
import com.cynorel.faceflare.setting.ThankYouDialog
import com.cynorel.faceflare.setting.shareRecommendation
import com.cynorel.faceflare.utils.FileUtils
import com.cynorel.faceflare.widget.player.VideoPlayer
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.rating.RatingManager
import app.rating.RatingAnalytics
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLTopBar
import ui.components.FLIcon as FLVectorIcon
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.MediaTypeChecker
import com.cynorel.faceflare.utils.ToastHelper
import app.navigation.debounceClickable

class MakeResultActivity : BaseActivity<BaseViewModel>() {

    /**
     * Media-store Uri from the last successful copy; null until then. sharePlatform copies only
     * while this is null, and a failed copy leaves it null so the next tap tries again.
     */
    private var savedUri: Uri? = null

    /**
     * Backed by Compose state, so setting these from a coroutine or a dialog callback recomposes
     * ComposePage and shows or hides the matching dialog.
     */
    var showRatingDialog by mutableStateOf(false)
    var showThankYouDialog by mutableStateOf(false)
    var showFeedbackDialog by mutableStateOf(false)

    /**
     * Read lazily on first access, when the intent is available; a missing key gives false.
     */
    val showChangeOtherFace by lazy { intent.getBooleanExtra("showChangeOtherFace", false) }
    /**
     * From API 33 the typed getParcelableExtra is used. Older versions use the deprecated untyped
     * call with a safe cast, so a value that is not a Uri yields null instead of throwing.
     */
    val resultUri: Uri? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("resultUri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable?>("resultUri") as? Uri
        }
    }

    /**
     * Read the same way as resultUri; it appears only in the report email body.
     */
    val sourceUri: Uri? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("sourceUri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable?>("sourceUri") as? Uri
        }
    }
    /**
     * Defaults to "make" when the extra is absent. It is sent to page analytics, to RatingManager
     * and in the report email.
     */
    private val pageFrom by lazy { intent.getStringExtra("pageFrom") ?: "make" }
    /**
     * Defaults to 0 when absent and appears only in the report email.
     */
    private val coinCost by lazy { intent.getIntExtra("coinCost", 0) }

    /**
     * List order is the order shown in the share row. The name string is the key that
     * shareToPlatform and saveAndShare switch on, so renaming an entry changes its routing.
     * Entries with a package name are sent to that app only. filteredPlatforms drops entries whose
     * support flag does not match the media type; three entries are video-only, so images show 8
     * of the 11.
     */
    private val platforms = listOf(
        SharePlatform("download", "Download", R.mipmap.icon_download, supportsImages = true, supportsVideos = true, isSpecialAction = true),
        SharePlatform("share_other", "Share", R.mipmap.icon_share_other, supportsImages = true, supportsVideos = true, isSpecialAction = true),
        SharePlatform("youtube", "YouTube", R.mipmap.icon_share_youtube, "com.google.android.youtube", supportsImages = false, supportsVideos = true),
        SharePlatform("tiktok", "TikTok", R.mipmap.icon_share_tiktok, "com.zhiliaoapp.musically", supportsImages = false, supportsVideos = true),
        SharePlatform("twitter", "Twitter", R.mipmap.icon_share_twitter, "com.twitter.android", supportsImages = true, supportsVideos = true),
        SharePlatform("email", "Email", R.mipmap.icon_share_email, supportsImages = true, supportsVideos = true),
        SharePlatform("whatsapp", "WhatsApp", R.mipmap.icon_share_whatsapp, "com.whatsapp", supportsImages = true, supportsVideos = true),
        SharePlatform("instagram", "Instagram", R.mipmap.icon_share_instagram, "com.instagram.android", supportsImages = true, supportsVideos = true),
        SharePlatform("snapchat", "Snapchat", R.mipmap.icon_share_sanpchat, "com.snapchat.android", supportsImages = false, supportsVideos = true),
        SharePlatform("facebook", "Facebook", R.mipmap.icon_share_facebook, "com.facebook.katana", supportsImages = true, supportsVideos = true),
        SharePlatform("messenger", "Messenger", R.mipmap.icon_share_messenger, "com.facebook.orca", supportsImages = true, supportsVideos = true)
    )

    /**
     * Builds the same intent as shareNative, but starts the chooser from the given context instead
     * of from this activity.
     */
    fun shareToChooser(context: Context, uri: Uri, mimeType: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)))
    }

    /**
     * First targets one mail app by package. If startActivity throws, it retries without a package
     * and then falls back to the general chooser, showing a toast.
     */
    fun sendEmail(uri: Uri, mimeType: String) {
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setPackage("com.google.android.gm")
        }
        try {
            startActivity(emailIntent)
        } catch (e: Exception) {
            val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
                putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // With the selector set, Android resolves only apps that handle mailto:, while the
                // ACTION_SEND intent still carries the attachment and subject.
                selector = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                }
            }
            try {
                startActivity(fallbackIntent)
            } catch (ex: Exception) {
                // The chooser is opened first, so the toast appears over it.
                shareNative(uri, mimeType)
                ToastHelper.show(getString(R.string.app_not_installed))
            }
        }
    }

    /**
     * Wrapping in createChooser lets the user pick any matching target. Every targeted path uses
     * this as its last fallback.
     */
    fun shareNative(uri: Uri, mimeType: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)))
    }

    /**
     * A null packageName leaves the intent implicit, so Android resolves it among all matching
     * apps. Any exception from startActivity, including one for a missing package, falls back to
     * the chooser.
     */
    fun shareToPackage(platform: SharePlatform, uri: Uri, mimeType: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            platform.packageName?.let { setPackage(it) }
        }

        try {
            startActivity(shareIntent)
        } catch (e: Exception) {
            shareNative(uri, mimeType)
            ToastHelper.show(getString(R.string.app_not_installed))
        }
    }

    /**
     * Two package attempts in turn: the main package, then the lite package. Only when both fail
     * does it open the chooser with its own not-installed toast.
     */
    fun shareToTwitter(uri: Uri, mimeType: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setPackage("com.twitter.android")
        }

        try {
            startActivity(shareIntent)
        } catch (e: Exception) {
            val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setPackage("com.twitter.android.lite")
            }
            try {
                startActivity(fallbackIntent)
            } catch (e: Exception) {
                shareNative(uri, mimeType)
                ToastHelper.show(getString(R.string.twitter_not_installed))
            }
        }
    }

    /**
     * The MIME type is a wildcard for the media type, not the file's exact type. The download
     * branch only shows the success toast because sharePlatform reaches this method only once
     * savedUri is set, so no second copy is made. For example, the first Download tap copies the
     * file in saveAndShare, and a second tap lands here.
     */
    fun shareToPlatform(platform: SharePlatform, uri: Uri, isVideo: Boolean) {
        val mimeType = if (isVideo) "video/*" else "image/*"

        when (platform.name) {
            "email" -> sendEmail(uri, mimeType)
            "share_other" -> shareNative(uri, mimeType)
            "twitter" -> shareToTwitter(uri, mimeType)
            "download" -> ToastHelper.show(getString(R.string.str_video_save_succcess))
            else -> shareToPackage(platform, uri, mimeType)
        }
    }

    /**
     * Shorthand for shareToPlatform with isVideo false.
     */
    fun shareImage(platform: SharePlatform, uri: Uri) {
        shareToPlatform(platform, uri, false)
    }

    /**
     * Copies the result into the media store before any share. The shares then use the Uri that
     * copyToMedia returns rather than resultUri. A null return counts as failure: it shows the
     * save-failed toast and savedUri stays unchanged.
     */
    fun saveAndShare(
        platform: SharePlatform,
        file: File,
        isVideo: Boolean
    ) {
        val mimeType = if (isVideo) "video/*" else "image/*"

        // Download returns right after saving. Only a successful save here records a saved
        // creation and may prompt for a rating.
        if (platform.name == "download") {
            val saved = FileUtils.copyToMedia(this, file)
            if (saved != null) {
                savedUri = saved
                checkAndShowRatingDialog()
            } else {
                ToastHelper.show(getString(R.string.save_failed))
            }
            return
        }

        val tempUri = FileUtils.copyToMedia(this, file)

        if (tempUri == null) {
            ToastHelper.show(getString(R.string.save_failed))
            return
        }

        // Stored so that later taps reuse this Uri through shareToPlatform.
        savedUri = tempUri
        // Same routing as shareToPlatform, without the download case, which already returned
        // above.
        when (platform.name) {
            "email" -> sendEmail(tempUri, mimeType)
            "share_other" -> shareNative(tempUri, mimeType)
            "twitter" -> shareToTwitter(tempUri, mimeType)
            else -> shareToPackage(platform, tempUri, mimeType)
        }
    }

    /**
     * Works like saveAndShare but is fixed to images. Its download branch does not call
     * checkAndShowRatingDialog, and it copies without checking savedUri first.
     */
    fun saveAndShareImage(platform: SharePlatform, file: File) {
        if (platform.name == "download") {
            val saved = FileUtils.copyToMedia(this, file)
            if (saved != null) {
                savedUri = saved
            } else {
                ToastHelper.show(getString(R.string.save_failed))
            }
            return
        }

        val tempUri = FileUtils.copyToMedia(this, file)
        if (tempUri != null) {
            savedUri = tempUri
            shareImage(platform, tempUri)
        } else {
            ToastHelper.show(getString(R.string.save_failed))
        }
    }

    /**
     * Click handler for the share row. The click is tracked before anything else, so shares that
     * fail are counted too.
     */
    private fun sharePlatform(platform: SharePlatform, isVideo: Boolean) {
        ResultAnalytics.trackShareClick(platform.name, if (isVideo) "video" else "image")

        // androidx toFile accepts only file-scheme Uris and throws otherwise. A null resultUri
        // gives a null file and the save-failed toast.
        val file = resultUri?.toFile()
        if (file == null) {
            ToastHelper.show(getString(R.string.save_failed))
            return
        }

        if (savedUri != null) {
            shareToPlatform(platform, savedUri!!, isVideo)
        } else {
            saveAndShare(platform, file, isVideo)
        }
    }

    /**
     * Every saved creation is recorded with pageFrom before RatingManager is asked whether to
     * prompt. The one-second wait runs in lifecycleScope, so it is cancelled if the activity is
     * destroyed. The prompt is then neither shown nor recorded.
     */
    fun checkAndShowRatingDialog() {
        RatingManager.recordSavedCreation(pageFrom)

        if (RatingManager.shouldShowRatingDialog()) {
            lifecycleScope.launch {
                delay(1000)
                showRatingDialog = true
                RatingManager.recordRatingPrompt()
            }
        }
    }

    /**
     * Keeps the list order. For example, isVideo=false keeps the 8 entries whose supportsImages is
     * true.
     */
    fun filteredPlatforms(isVideo: Boolean): List<SharePlatform> {
        return platforms.filter {
            if (isVideo) it.supportsVideos else it.supportsImages
        }
    }

    /**
     * Builds a report body of one key-value line per field, with "-" for missing values. Subject
     * and body are passed through Uri.encode, so spaces, line breaks and '&' cannot break the
     * mailto query. If no app handles the ACTION_VIEW, only a toast is shown.
     */
    fun sendReportEmail(isVideo: Boolean) {
        val userId = UserManager.getUser()?.uuid
        val subject = getString(R.string.report_result_email_subject)

        val body = buildString {
            appendLine(getString(R.string.report_result_email_intro))
            appendLine("user_id: ${userId ?: "-"}")
            appendLine("page_from: $pageFrom")
            appendLine("coin_cost: $coinCost")
            appendLine("source_uri: ${sourceUri?.toString() ?: "-"}")
            appendLine("result_uri: ${resultUri ?: "-"}")
            appendLine("media_type: ${if (isVideo) "video" else "image"}")
            appendLine("app_version: 1.1.0 (2)")
            appendLine()
            appendLine(getString(R.string.template_report_body_footer))
            appendLine()
        }

        val emailUri = Uri.parse("mailto:support@app.example?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}")

        try {
            startActivity(Intent(Intent.ACTION_VIEW, emailUri))
        } catch (e: Exception) {
            ToastHelper.show(getString(R.string.send_email))
        }
    }

    /**
     * Runs again on each recomposition, so only the remembered values and LaunchedEffect below are
     * computed once.
     */
    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        if (resultUri == null) {
            finish()
        }

        // Remembered once from resultUri and used only as the image model.
        val addUri by remember { mutableStateOf(resultUri) }

        // Computed once for this composition. Either check reporting video is enough to choose the
        // video player.
        val isVideo = remember {
            val suffix = MediaTypeChecker.getMediaType(this@MakeResultActivity, resultUri!!)
            suffix == "Video" || MediaTypeChecker.isVideoUri(resultUri!!)
        }

        var selectedPlatform by remember { mutableStateOf<SharePlatform?>(null) }

        // Keyed on Unit, so this runs once when the page enters composition and not on
        // recomposition: one page-show event and one call to tryToConsumeCoins.
        LaunchedEffect(Unit) {
            ResultAnalytics.trackPageShow(pageFrom)
            CreditsRepository.tryToConsumeCoins()
        }

        // Status bar height, used to place the home button below it
        val density = LocalDensity.current
        // Converts the status-bar top inset from pixels to dp. The home icon adds 20dp to it so
        // the icon sits below the status bar.
        val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(density).toDp() }

        // Bottom padding supplied by the base activity. The final spacer adds 32dp to it so the
        // share row clears it.
        val bottomMargin = padding.calculateBottomPadding()
        Column {
            FLTopBar(title = stringResource(R.string.str_result))
            // weight(1f) gives the preview all the height left after the top bar, the spacers and
            // the share row.
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 20.dp)
            ) {
                if (isVideo) {
                    VideoPlayer(
                        modifier = Modifier.fillMaxSize(),
                        videoUri = resultUri!!,
                        repeatMode = 1,
                        cornerRadius = 20.dp
                    )
                } else {
                    FLImage(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp)),
                        model = addUri,
                        contentScale = ContentScale.Fit
                    )
                }

                // Report label laid over the preview's top-end corner. It sends the report email
                // with the current media type.
                FLText(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 12.dp)
                        .background(Color.Black.copy(alpha = 0.45f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .debounceClickable { sendReportEmail(isVideo) },
                    text = stringResource(R.string.report_content),
                    style = TextStyles.style1
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // The row shows only the entries for the current media type, and each click goes to
            // sharePlatform with the same isVideo.
            SharePlatformRow(
                platforms = filteredPlatforms(isVideo),
                onPlatformClick = { sharePlatform(it, isVideo) }
            )
            Spacer(Modifier.height(bottomMargin + 32.dp))
        }

        // Drawn in the outer BoxScope, above the Column. It unwinds the page stack to home and
        // then finishes this activity.
        FLIcon(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 16.dp)
                .size(20.dp)
                .offset(y = statusBarHeight + 20.dp)
                .debounceClickable {
                    App.app.pageStack.backToHome()
                    finish()
                },
            resId = R.drawable.icon_home_unfocus
        )
        // Shown only when the launch extra asked for it. Tapping it just finishes this page.
        if (showChangeOtherFace) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(24.dp, (-180).dp)
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .padding(8.dp)
                    .shadow(8.dp, RoundedCornerShape(12.dp), clip = false)
                    .debounceClickable { finish() },
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                FLVectorIcon(imageVector = Icons.Default.Refresh)
                FLText(
                    text = stringResource(R.string.str_change_other_face),
                    style = TextStyles.style2.copy(fontSize = 12.sp)
                )
            }
        }
        // Five stars leads to the thank-you dialog and 1 to 4 stars to the feedback dialog. Only
        // the five-star path calls recordUserRated; the lower ratings are sent to analytics only.
        if (showRatingDialog) {
            RatingDialog(
                onDismiss = {
                    showRatingDialog = false
                    RatingManager.recordUserDismissed()
                },
                onRate5 = {
                    showRatingDialog = false
                    showThankYouDialog = true
                    RatingManager.recordUserRated()
                },
                onRate1To4 = {
                    showRatingDialog = false
                    showFeedbackDialog = true
                    RatingAnalytics.trackUserRated1To4Stars()
                }
            )
        }

        // Confirm closes the dialog before calling shareRecommendation with this activity.
        if (showThankYouDialog) {
            ThankYouDialog(
                onDismiss = { showThankYouDialog = false },
                onConfirm = {
                    showThankYouDialog = false
                    shareRecommendation(this@MakeResultActivity)
                }
            )
        }

        // Submit sends one event with the whole list, then one event per problem; an empty list
        // sends only the first. Contact-us calls the Context extension defined below.
        if (showFeedbackDialog) {
            FeedbackDialog(
                onDismiss = { showFeedbackDialog = false },
                onSubmit = { selectedProblems: List<String> ->
                    showFeedbackDialog = false
                    RatingAnalytics.trackUserFeedbackSubmitted(selectedProblems)
                    for (problem in selectedProblems) {
                        RatingAnalytics.trackFeedbackProblemSelected(problem)
                    }
                },
                onContactUs = {
                    showFeedbackDialog = false
                    sendFeedbackEmail()
                }
            )
        }
    }

    /**
     * The 48dp icon is centred in a 52dp circular clip, with the platform name below. The whole
     * column is the click target.
     */
    @Composable
    fun SharePlatformItem(
        platform: SharePlatform,
        onClick: () -> Unit
    ) {
        Column(
            modifier = Modifier
                .debounceClickable {
                    onClick()
                },
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape),
                contentAlignment = Alignment.Center
            ) {
                FLImage(
                    modifier = Modifier
                        .size(48.dp),
                    model = platform.iconRes
                )
            }
            FLText(
                text = platform.displayName,
                style = TextStyles.style1.copy(color = ColorPalette.palette27, fontSize = 11.sp)
            )
        }
    }

    /**
     * LazyRow composes only the visible items and scrolls sideways when the entries are wider than
     * the screen.
     */
    @Composable
    fun SharePlatformRow(
        platforms: List<SharePlatform>,
        onPlatformClick: (SharePlatform) -> Unit
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            items(platforms) { platform ->
                SharePlatformItem(
                    platform = platform,
                    onClick = { onPlatformClick(platform) }
                )
            }
        }
    }

    companion object {
        /**
         * The uri parameter is stored under "sourceUri" and may be null, while resultUri must be
         * given. These key strings must match the ones the lazy properties read.
         */
        fun launch(context: Context, uri: Uri?, resultUri: Uri, pageFrom: String = "make", coinCost: Int = 0, showChangeOtherFace: Boolean = false) {
            val intent = Intent(context, MakeResultActivity::class.java)
            intent.putExtra("sourceUri", uri)
            intent.putExtra("resultUri", resultUri)
            intent.putExtra("pageFrom", pageFrom)
            intent.putExtra("coinCost", coinCost)
            intent.putExtra("showChangeOtherFace", showChangeOtherFace)
            context.startActivity(intent)
        }
    }
}

/** A mail to support with the device and account details, for the feedback dialog's "Email us" (result page and Settings). */
fun Context.sendFeedbackEmail() {
    // Either value may be missing. The body below falls back to "Not available" for the user ID
    // and to "Free" for the subscription status.
    val userProfile = UserManager.getUser()
    val credits = UserManager.getQuota()

    val emailBody = buildString {
        appendLine("===== Device Information =====")
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        appendLine("Android Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine("App Version: 1.1.0 (2)")
        // Lists every ABI the device supports, comma-separated, in the order Build reports them.
        appendLine("CPU Architecture: ${Build.SUPPORTED_ABIS.joinToString(", ")}")
        appendLine()
        appendLine("===== User Information =====")
        appendLine("User ID: ${userProfile?.uuid ?: "Not available"}")
        appendLine("Credits: $credits")
        // Shows Pro only when isSubscribed is exactly true. A null profile or flag shows Free.
        appendLine("Subscription Status: ${if (userProfile?.isSubscribed == true) "Pro" else "Free"}")
        appendLine()
        appendLine("===== Feedback =====")
        appendLine("Please describe your issue or feedback here:")
        appendLine()
    }

    // Encoding keeps the line breaks and '=' separators of the body from breaking the mailto query
    // string.
    val encodedBody = Uri.encode(emailBody)
    val encodedSubject = Uri.encode(getString(R.string.faceflare_feedback))
    val emailUri = Uri.parse("mailto:support@app.example?subject=$encodedSubject&body=$encodedBody")

    // On failure this shows the same toast as the report email and does nothing else.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, emailUri))
    } catch (e: Exception) {
        ToastHelper.show(getString(R.string.send_email))
    }
}
