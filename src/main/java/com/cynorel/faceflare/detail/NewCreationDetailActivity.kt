/*
 * Builds the creation-detail screen in Compose from the view model's flows: the selected target
 * uri, the current avatar, the detected faces, the per-face avatar map and the error text. Face
 * picks go back to the view model through avatarResolve, or avatarResolveForMultiFace with the
 * face id. The start tap checks its preconditions, prices the make with requiredCredits and logs
 * analytics. After the usage dialog it launches beginMakeCoroutine when the cost is positive,
 * otherwise startMakeCoroutine. startMakeProcessStatic then routes to NewMakeActivity: a
 * multi-face swap, a template make after the template file downloads, or a make on the user's own
 * uri.
 */
package com.cynorel.faceflare.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.dialog.FunctionUsageNotificationDialog
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.make.newmake.NewMakeActivity
import photopage.PhotoPage
import ui.template.TemplatePage
import video.VideoPage
import com.cynorel.faceflare.make.MultiFaceSwapProcessor.FaceSwapConfig
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import ui.components.FLImage
import ui.components.FLText

/**
 * Creation detail: a template (or the user's own photo/video, type 1/2) as the target, the face(s)
 * to put in, and the start button. Multi-face mode picks one avatar per face found in the target.
 */
class NewCreationDetailActivity : BaseActivity<CreationDetailViewModel>() {
    /**
     * A missing extra gives 1, the photo page. The lazy delegates read the intent on first use,
     * once the activity has it.
     */
    private val type by lazy { intent.getIntExtra(EXTRA_TYPE, 1) }
    private val isMultipleFaces by lazy { intent.getBooleanExtra(EXTRA_MULTIPLE_FACES, false) }
    private val template by lazy { intent.getSerializableExtra(EXTRA_TEMPLATE) as Template? }
    /**
     * Lazy, so the context and contentResolver are only taken once the activity is set up.
     */
    private val analytics by lazy { DetailAnalytics(this, contentResolver) }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Only launch with a template sets page_from ("template"); start never sets it, so null is
        // tracked then.
        analytics.trackCreationDetailPage(intent.getStringExtra(EXTRA_PAGE_FROM), template?.name)
    }

    @Composable
    override fun BoxScope.ComposePage(paddingValues: PaddingValues) {
        val targetUri = viewModel.selectedImageUri.collectAsState()
        val avatar = viewModel.currentAvatar.collectAsState()
        val faces = viewModel.detectedFaces.collectAsState()
        val error = viewModel.errorMessage.collectAsState()
        // Blocks repeat taps while a paid make is being checked; it is remembered across
        // recompositions.
        val isChecking = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        Column(Modifier.padding(paddingValues).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Box(Modifier.fillMaxWidth().aspectRatio(0.75f)) {
                val t = template
                // The template is checked first, so a template always shows TemplatePage whatever
                // the type extra says.
                when {
                    t != null -> TemplatePage(viewModel, analytics, t)
                    type == 1 -> PhotoPage(viewModel, analytics)
                    else -> VideoPage(viewModel, analytics)
                }
                // The template's report action: a mail about the shown template.
                if (t != null) ui.components.FLIcon(modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).size(24.dp)
                    .clickable { sendTemplateReport(t) }, resId = com.cynorel.faceflare.R.mipmap.ic_info,
                    contentDescription = getString(com.cynorel.faceflare.R.string.template_report_cd))
            }
            if (isMultipleFaces) {
                val faceAvatars = viewModel.faceAvatarMap.collectAsState()
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // One chip per detected face. It shows the avatar chosen for that face id, or
                    // else the face's own crop from the target.
                    faces.value.forEach { face ->
                        FacePick(faceAvatars.value[face.faceId]?.avatarPath ?: face.croppedFacePath) { uri ->
                            viewModel.avatarResolveForMultiFace(this@NewCreationDetailActivity, uri, face.faceId)
                        }
                    }
                }
                // Errors are only shown in multi-face mode.
                error.value?.let { FLText(text = it) }
            } else {
                FacePick(avatar.value?.avatarPath) { uri -> viewModel.avatarResolve(this@NewCreationDetailActivity, uri) }
            }
            FLText(text = getString(com.cynorel.faceflare.R.string.start_face_swap), modifier = Modifier.clickable {
                // The tap does nothing while a check runs, when there is neither a template nor a
                // target, or in multi-face mode before any face is found.
                if (isChecking.value) return@clickable
                if (template == null && targetUri.value == null) return@clickable
                if (isMultipleFaces && faces.value.isEmpty()) return@clickable
                // Multi-face mode hands on the per-face avatars; the avatar here only fills the State.
                val chosen = if (isMultipleFaces) viewModel.faceAvatarMap.value.values.firstOrNull { it != null } else avatar.value
                // With no avatar chosen the tap ends silently, with no message.
                if (chosen == null) return@clickable
                // The cost is worked out at tap time from the current target, so picking a
                // different video changes the price.
                val cost = requiredCredits(targetUri.value)
                analytics.trackFaceSwapClick(template?.uuid, template?.templateType, template?.creditsRequired ?: 0,
                    template?.pricingType, targetUri.value, type == 2, cost)
                // Fresh States are made because the make coroutines take State arguments; the one
                // for the subscription flag below captures it at confirm time.
                val avatarState = mutableStateOf(chosen)
                val costState = mutableStateOf(cost)
                // Until the model is ready this opens its download instead; the notice shows once before the first make.
                FunctionUsageNotificationDialog.show(this@NewCreationDetailActivity) {
                    // Only a positive cost sets isChecking, so free makes leave the button active.
                    isChecking.value = cost > 0
                    scope.launch {
                        if (cost > 0) beginMakeCoroutine(cost, this@NewCreationDetailActivity, mutableStateOf(UserManager.isSubscribed),
                            avatarState, targetUri, faces, costState, isChecking)
                        else startMakeCoroutine(this@NewCreationDetailActivity, avatarState, targetUri, faces, costState)
                    }
                }
            })
        }
    }

    /** A face chip: the chosen face image, or the add icon; a tap picks a face photo from the gallery. */
    @Composable
    private fun FacePick(image: String?, onPicked: (Uri) -> Unit) {
        // GetContent gives null when the user backs out, and then onPicked is not called.
        val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(onPicked) }
        FLImage(model = image ?: com.cynorel.faceflare.R.mipmap.icon_add_avatar, modifier = Modifier.size(46.dp).clickable { picker.launch("image/*") })
    }

    /** Template: its credits; own video: by length; several faces in a photo: 1 for free users; own photo: free. */
    private fun requiredCredits(target: Uri?): Int {
        // Branches in order: the template's credits win over every other case, including video
        // type. Video is priced only once there is a target. A multi-face photo costs 1 for a free
        // user and 0 for a subscriber. A single-face own photo is free.
        val t = template
        val subscribed = UserManager.isSubscribed
        return when {
            t != null -> t.creditsRequired
            // A new MediaMetadataRetriever is made on each call and handed over with the target,
            // the subscription flag and the multi-face flag.
            type == 2 && target != null -> calculateVideoCost(android.media.MediaMetadataRetriever(), this, target, subscribed, isMultipleFaces)
            isMultipleFaces -> if (subscribed) 0 else 1
            else -> 0
        }
    }

    companion object {
        /**
         * These keys are shared by start, launch and the lazy properties that read them back.
         */
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_MULTIPLE_FACES = "isMultipleFaces"
        private const val EXTRA_TEMPLATE = "template"
        private const val EXTRA_PAGE_FROM = "page_from"

        /** type: 1 photo, 2 video. */
        fun start(context: Context, type: Int, isMultipleFaces: Boolean) {
            // start never passes a template, so the screen opens on the photo or video page for
            // the given type.
            context.startActivity(Intent(context, NewCreationDetailActivity::class.java)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_MULTIPLE_FACES, isMultipleFaces))
        }

        fun launch(context: Context, type: Int, template: Template? = null) {
            // page_from is "template" only when a template is passed.
            context.startActivity(Intent(context, NewCreationDetailActivity::class.java)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_TEMPLATE, template)
                .putExtra(EXTRA_PAGE_FROM, if (template != null) "template" else null))
        }

        /**
         * As a companion member it can read the activity's private template, isMultipleFaces and
         * viewModel.
         */
        fun startMakeProcessStatic(activity: NewCreationDetailActivity, avatarEntity: AvatarEntity, tempCustomUri: Uri?, detectedFaces: List<DetectedFace>, coinCost: Int) {
            val viewModel = activity.viewModel
            val template = activity.template
            when {
                // Multi-face mode ignores avatarEntity. Each face becomes a FaceSwapConfig only if
                // the map holds an avatar for its id; faces without one are dropped by mapNotNull,
                // and detection order is kept.
                activity.isMultipleFaces -> NewMakeActivity.startMultiFaceSwap(activity, tempCustomUri,
                    detectedFaces.mapNotNull { face -> viewModel.faceAvatarMap.value[face.faceId]?.let { FaceSwapConfig(face, it) } }, coinCost)
                // The template path runs in lifecycleScope, so the download and the start are
                // cancelled when the activity is destroyed.
                template != null -> activity.lifecycleScope.launch {
                    // A busy downloader (it throws its message) or a failed download ends with a message.
                    val local = try {
                        // A null file url or a null download result becomes an IOException with
                        // the load-failed text, so the catch below handles it like any download
                        // error.
                        template.templateFileUrl?.let { viewModel.downloadTemplate(it) }
                            ?: throw java.io.IOException(activity.getString(com.cynorel.faceflare.R.string.str_load_failed))
                    } catch (e: Exception) {
                        // If the scope was cancelled, this rethrows, so no toast shows after the
                        // activity is gone.
                        ensureActive()
                        // Shows the exception's message, or the generic load-failed text when
                        // there is none.
                        return@launch com.cynorel.faceflare.utils.ToastHelper.show(e.message ?: activity.getString(com.cynorel.faceflare.R.string.str_load_failed))
                    }
                    // The downloaded file replaces the remote url, and the template's uuid, name
                    // and pricing type are passed along.
                    NewMakeActivity.startTemplateMake(activity, avatarEntity, local, coinCost, true, template.uuid, template.name, template.pricingType)
                }
                else -> NewMakeActivity.startTemplateMake(activity, avatarEntity, tempCustomUri, coinCost)
            }
        }
    }
}
