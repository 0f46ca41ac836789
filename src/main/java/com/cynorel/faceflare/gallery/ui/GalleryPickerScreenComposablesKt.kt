/*
 * Holds three composable lambdas for the gallery picker screen: a back icon, a gallery grid header
 * and a demo faces grid header. Each field hands its arguments to an internal render function.
 * Every render function follows the same order. It asks the Composer whether to run, opens a trace
 * section only while tracing is active, emits its content and closes the trace. If the Composer
 * says not to run, it skips to the group end instead. The integer key passed with each field
 * appears again in the matching traceEventStart call.
 */
package com.cynorel.faceflare.gallery.ui

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.v4_2
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.xi_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.n2_2
import com.cynorel.faceflare.R
import j2.h_2
import l2.y3_2
import q1.v_2
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import y0.z2_2

/**
 * Composable lambda singletons for GalleryPickerScreen.kt.
 */
@Suppress("UNCHECKED_CAST")
object GalleryPickerScreenComposablesKt {
    /**
     * Back arrow icon
     */
    @JvmField
    val backIconComposable: Function2<Composer, Int, Unit> = v_2
        .c(
            -1849467243,
            false
        ) { composer: Composer, it: Int ->
            renderBackIcon(
                composer, it
            )
        } as Function2<Composer, Int, Unit>

    /**
     * Gallery header in grid
     */
    @JvmField
    val galleryHeaderComposable: Function4<LazyGridItemScope, Int, Composer, Int, Unit> = v_2
        .c(
            -1247498115,
            false
        ) { scope: LazyGridItemScope, index: Int, composer: Composer, it: Int ->
            renderGalleryHeader(
                scope, index, composer, it
            )
        } as Function4<LazyGridItemScope, Int, Composer, Int, Unit>

    /**
     * Demo faces header in grid
     */
    @JvmField
    val demoFacesHeaderComposable: Function4<LazyGridItemScope, Int, Composer, Int, Unit> = v_2
        .c(
            -2064835308,
            false
        ) { scope: LazyGridItemScope, index: Int, composer: Composer, it: Int ->
            renderDemoFacesHeader(
                scope, index, composer, it
            )
        } as Function4<LazyGridItemScope, Int, Composer, Int, Unit>

    // ---------------- Internal Rendering Logic ----------------
    /**
     * Sticky grid header showing the gallery title.
     */
    @Composable
    internal fun renderGalleryHeader(
        itemsIndexedHelper: LazyGridItemScope,
        index: Int,
        composer: Composer,
        it: Int
    ) {
        // The first argument is false only when bit 0x80 of it is set and bit 0x01 is clear. For
        // example, it = 128 gives 128 != 128, which is false, while it = 129 gives 129 != 128,
        // which is true. The low bit is passed separately, and the Composer decides from both
        // whether the body runs.
        if (composer.shouldExecute(
                (it and 0x81) != 128,
                it and 0x01)
        ) {
            // The start and end of tracing are each guarded by the same check, so the section is
            // opened only while a trace is in progress.
            if (isTraceInProgress()) {
                // The key matches galleryHeaderComposable; it is passed as the first change-flag
                // word and -1 as the second, with a source description string as the label.
                traceEventStart(
                    -1247498115,
                    it,
                    -1,
                    "com.cynorel.faceflare.gallery.ui.ComposableSingletons${'$'}GalleryPickerScreenKt.lambda${'$'}-1247498115.<anonymous> (GalleryPickerScreen.kt:189)"
                )
            }
            // This call matches the one in renderDemoFacesHeader except for the string resource,
            // so a change to background, spacing or style must be made in both places. The text
            // comes from R.string.str_gallery, and the style starts from TextStyles.headerText.
            FLText(
                v4_2
                    .s(
                        BackgroundKt
                            .d(
                                Modifier,
                                ColorPalette.headerBackground,
                                null,
                                2,
                                null
                            ),
                        x2.h_2.h(16),
                        x2.h_2.h(8)
                    ),
                h_2.d(
                    R.string.str_gallery,
                    composer,
                    0
                ),
                null,
                0L,
                0,
                0,
                null,
                0,
                y3_2
                    .m(
                        TextStyles.headerText,
                        n2_2.b.w(),
                        0L,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        null,
                        16777214,
                        null
                    ),
                0L,
                0L,
                null,
                null,
                composer,
                0,
                0,
                7932
            )
            // Closes the trace section opened above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This runs when the Composer reports no need to execute. skipToGroupEnd jumps past
            // this group's recorded content instead of emitting it, which keeps the composition's
            // group structure aligned.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Back arrow icon tinted with the header text color.
     */
    @Composable
    @ComposableTarget(
        applier = "androidx.compose.ui.UiComposable"
    )
    /**
     * The ComposableTarget annotation ties this function to the UI applier, so it can only be
     * called where UI nodes are emitted. Unlike the headers, it takes no grid scope and tests the
     * low two bits of it.
     */
    internal fun renderBackIcon(composer: Composer, it: Int) {
        // The first argument is false only when the low two bits are exactly 10. For example, it =
        // 2 gives false, while it = 0 or it = 3 gives true.
        if (composer.shouldExecute(
                (it and 0x03) != 2,
                it and 0x01
            )
        ) {
            // Tracing here is guarded by the same check as in the header functions.
            if (isTraceInProgress()) {
                // The key matches backIconComposable.
                traceEventStart(
                    -1849467243,
                    it,
                    -1,
                    "com.cynorel.faceflare.gallery.ui.ComposableSingletons${'$'}GalleryPickerScreenKt.lambda${'$'}-1849467243.<anonymous> (GalleryPickerScreen.kt:155)"
                )
            }
            // The literal back is passed as the second argument. The n2_2.b.w() value passed here
            // is the same one passed into the text style of both header functions.
            xi_2
                .p(
                    z2_2
                        .a(r0.a_2.b_2.a),
                    "back",
                    null,
                    n2_2.b.w(),
                    composer,
                    3120,
                    4
                )
            // Closes the trace section opened above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This skips the icon's group when the Composer reports no need to execute.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Sticky grid header showing the demo faces title.
     */
    @Composable
    internal fun renderDemoFacesHeader(
        itemsIndexedHelper: LazyGridItemScope,
        index: Int,
        composer: Composer,
        it: Int
    ) {
        // This uses the same 0x81 test as renderGalleryHeader. For example, it = 0 gives 0 != 128,
        // which is true, so only 0x80 set with 0x01 clear yields false.
        if (composer.shouldExecute(
                (it and 0x81) != 128,
                it and 0x01)
        ) {
            // The same guarded tracing as in the other render functions.
            if (isTraceInProgress()) {
                // The key matches demoFacesHeaderComposable.
                traceEventStart(
                    -2064835308,
                    it,
                    -1,
                    "com.cynorel.faceflare.gallery.ui.ComposableSingletons${'$'}GalleryPickerScreenKt.lambda${'$'}-2064835308.<anonymous> (GalleryPickerScreen.kt:177)"
                )
            }
            // This call is the same as the gallery header's except that the text comes from
            // R.string.str_demo_faces.
            FLText(
                v4_2
                    .s(
                        BackgroundKt
                            .d(
                                Modifier,
                                ColorPalette.headerBackground,
                                null,
                                2,
                                null
                            ),
                        x2.h_2.h(16),
                        x2.h_2.h(8)
                    ),
                h_2.d(
                    R.string.str_demo_faces,
                    composer,
                    0
                ),
                null,
                0L,
                0,
                0,
                null,
                0,
                y3_2
                    .m(
                        TextStyles.headerText,
                        n2_2.b.w(),
                        0L,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        0L,
                        null,
                        null,
                        null,
                        0,
                        0,
                        null,
                        16777214,
                        null
                    ),
                0L,
                0L,
                null,
                null,
                composer,
                0,
                0,
                7932
            )
            // Closes the trace section opened above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This skips the demo faces header's group when the Composer reports no need to
            // execute.
            composer.skipToGroupEnd()
        }
    }
}
