/*
 * Builds the Home tab as one lazily laid out column: a banner, a row of feature cards, then a
 * sticky header and a two-column grid for each category section. The sections come from the shared
 * global view model's category-template state, which the tab asks to load when it first composes
 * and then follows. Every tap, whether on a feature card, a "See all" header or a template card,
 * is first reported through track and then starts the matching activity. ItemsSection splits
 * templates into rows of two, and TemplateCard draws one template and opens its creation page.
 */
package com.cynorel.faceflare.main.home

import android.content.Intent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation.debounceClickable
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import com.cynorel.faceflare.detail.batch.BatchPhotoActivity
import com.cynorel.faceflare.main.home.components.HomeBanner
import com.cynorel.faceflare.main.home.components.HomeFeatureSection
import com.cynorel.faceflare.template.TemplateListActivity
import ui.components.FLImage
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/** The Home tab: banners, the feature cards, then each category's templates under a sticky header with "See all". */
object HomeSections {

    /**
     * The screen recomposes whenever categoryTemplates emits, and that collection pauses while the
     * lifecycle is below started.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        val context = LocalContext.current
        val sections by App.globalViewModel.categoryTemplates.collectAsStateWithLifecycle()
        // The Unit key runs the load once each time this enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) { App.globalViewModel.loadCategoryTemplates() }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(top = 70.dp)) {
            item { HomeBanner() }
            item {
                // The first argument is 1 for image flows and 2 for video, the same mapping
                // TemplateCard uses for "image" templates; the boolean selects the multi-face or
                // dual variant.
                HomeFeatureSection(
                    onSinglePhotoClick = { track("photo"); NewCreationDetailActivity.start(context, 1, false) },
                    onSingleVideoClick = { track("video"); NewCreationDetailActivity.start(context, 2, false) },
                    onMultiFaceClick = { track("multiple"); NewCreationDetailActivity.start(context, 1, true) },
                    onBatchPhotoClick = { track("batch_photo"); BatchPhotoActivity.start(context) },
                    onDualVideoClick = { track("dual_video"); NewCreationDetailActivity.start(context, 2, true) },
                )
            }
            // LazyColumn keys must be unique, so the header and items of one section use different
            // prefixes over the same section.index; two sections sharing an index would still
            // clash.
            sections.forEach { section ->
                stickyHeader(key = "header_${section.index}") { StickyHeader(section.category) }
                item(key = "items_${section.index}") { ItemsSection(section.templates.orEmpty()) }
            }
            // Pads the list end by the scaffold's bottom inset plus 76dp, so the last row can
            // scroll clear of whatever sits over the bottom.
            item { Spacer(Modifier.size(paddingValues.calculateBottomPadding() + 76.dp)) }
        }
    }

    /**
     * The user is read from userFlow at the moment of the click, so each event carries the current
     * user state rather than one captured at composition.
     */
    private fun track(name: String) = HomeAnalytics.trackButtonClick(name, UserManager.userFlow.value)

    /** The section title (the given category, else "Template") and "See all", which opens the template list. */
    @Composable
    fun StickyHeader(category: String?) {
        val context = LocalContext.current
        Row(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null category falls back to the generic template title.
            FLText(text = category ?: stringResource(R.string.str_template), style = TextStyles.title)
            FLText(
                modifier = Modifier.debounceClickable {
                    track("see_all")
                    // The category is passed even when null, so the list activity then receives no
                    // category name.
                    context.startActivity(Intent(context, TemplateListActivity::class.java).putExtra("category_name", category))
                },
                text = stringResource(R.string.str_see_all),
                style = TextStyles.body.copy(color = ColorPalette.primary),
            )
        }
    }

    /** A section's templates, two to a row; a tap opens the template's creation page. */
    @Composable
    fun ItemsSection(templates: List<Template> = emptyList()) {
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // For example, five templates give rows of 2, 2 and 1, so every row holds one or two
            // cards.
            templates.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { TemplateCard(it, Modifier.weight(1f)) }
                    // A lone card would otherwise stretch to the full width, and the weighted
                    // spacer keeps it at half, lined up with the cards above.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }

    @Composable
    private fun TemplateCard(template: Template, modifier: Modifier) {
        val context = LocalContext.current
        Column(modifier = modifier.debounceClickable {
            track("template")
            // Any templateType other than "image", including null, opens the type 2 page.
            NewCreationDetailActivity.launch(context, if (template.templateType == "image") 1 else 2, template)
        }) {
            // The 3:4.5 ratio makes each thumbnail 1.5 times as tall as it is wide, and the same
            // default image shows while loading and on failure.
            FLImage(
                modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4.5f).clip(RoundedCornerShape(8.dp)),
                model = template.thumbnailUrl,
                placeholder = painterResource(R.mipmap.default_thubnail),
                error = painterResource(R.mipmap.default_thubnail),
                contentScale = ContentScale.Crop,
            )
            // A missing name shows as empty text, cut to one line so cards in a row keep the same
            // height.
            FLText(modifier = Modifier.padding(top = 4.dp), text = template.name ?: "", maxLines = 1, style = TextStyles.body)
        }
    }
}
