/*
 * Draws the rating flow's three dialogs on one shared card and offers a share action for the app.
 * Each dialog only reports taps through its callbacks, and the caller decides which dialog is open
 * and moves between them, for example from RatingDialog's 5-star button to ThankYouDialog.
 * FeedbackDialog alone holds state: the set of ticked problem labels, which it hands over on
 * submit. shareRecommendation is plain non-Compose code that logs an analytics event and then
 * opens the system chooser.
 */
package com.cynorel.faceflare.setting

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.navigation.NoRippleButton
import app.navigation.noRippleClickable
import app.rating.RatingAnalytics
import com.cynorel.faceflare.R
import com.cynorel.faceflare.utils.ToastHelper
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * Shared frame for all three dialogs: title and subtitle are string resource ids, and the caller's
 * content follows them in the same column, 12 dp apart.
 */
@Composable
private fun RatingCard(onDismiss: () -> Unit, title: Int, subtitle: Int, content: @Composable ColumnScope.() -> Unit) {
    // Back press or a tap outside the card calls onDismiss. The dialog stays on screen as long as
    // it is composed, so the caller must stop composing it to close it.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FLText(text = stringResource(title), style = TextStyles.title)
            FLText(text = stringResource(subtitle), style = TextStyles.style2.copy(color = ColorPalette.textSecondary))
            content()
        }
    }
}

@Composable
private fun LaterText(text: Int, onClick: () -> Unit) {
    FLText(modifier = Modifier.noRippleClickable(onClick).padding(4.dp), text = stringResource(text),
        style = TextStyles.style2.copy(color = ColorPalette.textSecondary))
}

/** Asks for a rating: 5 stars, 1 to 4 stars, or later (dismiss). */
@Composable
fun RatingDialog(onDismiss: () -> Unit, onRate5: () -> Unit, onRate1To4: () -> Unit) {
    RatingCard(onDismiss, R.string.rating_dialog_title, R.string.rating_dialog_subtitle) {
        NoRippleButton(onClick = onRate5, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.accent),
            content = RatingDialogsComposables.ratingFiveStarsLambda)
        NoRippleButton(onClick = onRate1To4, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.palette28),
            content = RatingDialogsComposables.ratingOneToFourStarsLambda)
        // Uses onDismiss, so this link and a back press end the same way.
        LaterText(R.string.rating_dialog_maybe_later, onDismiss)
    }
}

/** After 5 stars: thanks, with a button that goes on (onConfirm) and "not now". */
@Composable
fun ThankYouDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    RatingCard(onDismiss, R.string.thank_you_dialog_title, R.string.thank_you_dialog_subtitle) {
        FLText(text = stringResource(R.string.thank_you_dialog_description), style = TextStyles.style2)
        NoRippleButton(onClick = onConfirm, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.accent),
            content = RatingDialogsComposables.rateButtonLambda)
        LaterText(R.string.thank_you_dialog_not_now, onDismiss)
    }
}

/** After 1 to 4 stars: pick what to improve and submit, or write an email. */
@Composable
fun FeedbackDialog(onDismiss: () -> Unit, onSubmit: (List<String>) -> Unit, onContactUs: () -> Unit) {
    // Labels are resolved to localized strings here, so the chosen list, and whatever onSubmit
    // receives, holds display text in the current language rather than resource ids.
    val problems = listOf(
        R.string.feedback_dialog_quality, R.string.feedback_dialog_performance, R.string.feedback_dialog_features,
        R.string.feedback_dialog_interface, R.string.feedback_dialog_pricing,
    ).map { stringResource(it) }
    // Remembered inside this dialog, so ticks survive recomposition but start empty each time the
    // caller composes the dialog again.
    val chosen = remember { mutableStateListOf<String>() }
    RatingCard(onDismiss, R.string.feedback_dialog_title, R.string.feedback_dialog_subtitle) {
        FLText(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.feedback_dialog_question), style = TextStyles.style5)
        // The toggle calls remove, which returns true only when the label was already ticked, so
        // one lambda both unticks and ticks and never adds a label twice. Tapping the same row
        // twice leaves the list as it was.
        problems.forEach { problem ->
            val toggle = { if (!chosen.remove(problem)) chosen.add(problem) }
            Row(Modifier.fillMaxWidth().noRippleClickable { toggle() }, verticalAlignment = Alignment.CenterVertically) {
                // The row and the checkbox share toggle, so a tap on either flips the same entry.
                Checkbox(checked = problem in chosen, onCheckedChange = { toggle() })
                FLText(text = problem, style = TextStyles.style2)
            }
        }
        // toList hands over a copy, so later toggles don't change what the caller received. An
        // empty selection is still submitted, as an empty list.
        NoRippleButton(onClick = { onSubmit(chosen.toList()) }, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary)) {
            FLText(text = stringResource(R.string.feedback_dialog_submit), style = TextStyles.style5)
        }
        // This link calls onContactUs rather than dismissing.
        LaterText(R.string.feedback_dialog_email_link, onContactUs)
    }
}

/** Shares a recommendation of the app through the system share sheet. */
fun shareRecommendation(activity: Activity) {
    // Tracked before the chooser opens, so the event counts even when no app can take the share.
    RatingAnalytics.trackRecommendFacepika()
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.recommend_facepika_share_subject))
        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_facepika_share_text))
    try {
        // A null title leaves the chooser's heading to the system. Any exception from
        // startActivity, such as no matching activity, ends in a toast instead of a crash.
        activity.startActivity(Intent.createChooser(send, null))
    } catch (e: Exception) {
        ToastHelper.show(activity.getString(R.string.recommend_facepika_failed))
    }
}
