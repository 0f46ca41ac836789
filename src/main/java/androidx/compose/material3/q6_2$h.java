/*
 * Shares in b a composable taking a p5, a Composer and change bits, with an empty body. q6_2 wraps
 * b with key -1846660506 into y_3, returned by h().
 */
package androidx.compose.material3;

import androidx.compose.foundation.layout.p5;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import gn.q_2;

import jm.h2_2;

/* compiled from: AppBar.kt */
public final class q6_2$h implements q_2 {
    public static final q6_2$h b = new q6_2$h();

    @Composable
    public final void a(p5 it, Composer $composer, int $changed) {
        // $changed = 20 masks to 16, so the first argument is false and the second 0.
        if ($composer.z(($changed & 0x11) != 16, $changed & 1)) {
            if (ComposerKt.l0()) {
                ComposerKt.A0(-1846660506, $changed, -1, "androidx.compose.material3.ComposableSingletons$AppBarKt.lambda$-1846660506.<anonymous> (AppBar.kt:845)");
            }
            // z0 follows only when l0 is true on this second read.
            if (ComposerKt.l0()) {
                ComposerKt.z0();
                return;
            }
            return;
        }
        $composer.g0();
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        a((p5) obj, (Composer) obj2, ((Number) obj3).intValue());
        return h2_2.a;
    }
}
