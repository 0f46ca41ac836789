package com.cynorel.faceflare.setting;

import androidx.compose.material3.t50;
import androidx.compose.material3.xi_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.n2_2;

import com.cynorel.faceflare.R;

import gn.Function2;

import j2.h_2;

import jm.Unit;

import q1.ComposableLambdaKt;

import r0.a_2;

import up.NotNull;

import y0.z2_2;

/**
 * 设置页顶部栏的可组合内容：标题文字与返回图标。
 */
public final class SettingsComposables {
    @NotNull
    public static final SettingsComposables INSTANCE = new SettingsComposables();

    /**
     * The key passed here is the same one settingsTitle passes to traceEventStart; keep the two
     * equal.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> settingsTitleLambda =
            (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1951761444, false,
                    (Function2<Composer, Integer, Unit>) (composer, changed) -> settingsTitle(composer, changed));
    /**
     * The key passed here is the same one backButtonIcon passes to traceEventStart; keep the two
     * equal.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> backButtonIconLambda =
            (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(924180284, false,
                    (Function2<Composer, Integer, Unit>) (composer, changed) -> backButtonIcon(composer, changed));

    /**
     * Returns the same shared static instance on every call.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getSettingsTitleLambda() {
        return settingsTitleLambda;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getBackButtonIconLambda() {
        return backButtonIconLambda;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final Unit settingsTitle(Composer composer, int changed) {
        // When the low two bits of changed are 2, the composer may skip this body, and the else
        // branch then calls skipToGroupEnd.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1951761444, changed, -1,
                        "com.cynorel.faceflare.setting.ComposableSingletons$SettingsActivityTempKt.lambda$-1951761444.<anonymous> (SettingsActivityTemp.kt:68)");
            }
            // Only the localized settings string is supplied; every other argument keeps its
            // placeholder value.
            t50.t(
                    h_2.d(R.string.settings, composer, 0),
                    null,
                    0L,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    262142
            );
            // The end call is guarded by the same trace check as the start, so the two stay
            // paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        // Returning Unit lets this method serve as the body of the Function2 lambda.
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final Unit backButtonIcon(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(924180284, changed, -1,
                        "com.cynorel.faceflare.setting.ComposableSingletons$SettingsActivityTempKt.lambda$924180284.<anonymous> (SettingsActivityTemp.kt:71)");
            }
            // The second argument is the localized back string, so it follows the device language.
            xi_2.p(
                    z2_2.a(a_2.a.a()),
                    h_2.d(R.string.back, composer, 0),
                    null,
                    n2_2.b.w(),
                    composer,
                    3072,
                    4
            );
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
