/*
 * Keeps in b a shared composable over a Composer and change bits with an empty body; q6_2 wraps b
 * under key 657782987 into d_4, exposed by C().
 */
package androidx.compose.material3;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import gn.p_2;

import jm.h2_2;

/* compiled from: AppBar.kt */
public final class q6_2$c0 implements p_2 {
    public static final q6_2$c0 b = new q6_2$c0();

    @Composable
    public final void a(Composer $composer, int $changed) {
        // $changed = 3 masks to 3, not 2, so z receives true and 1.
        if ($composer.z(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.l0()) {
                ComposerKt.A0(657782987, $changed, -1, "androidx.compose.material3.ComposableSingletons$AppBarKt.lambda$657782987.<anonymous> (AppBar.kt:218)");
            }
            if (ComposerKt.l0()) {
                ComposerKt.z0();
                return;
            }
            return;
        }
        // Only a false result from z leads here; the A0 and z0 calls are skipped.
        $composer.g0();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        a((Composer) obj, ((Number) obj2).intValue());
        return h2_2.a;
    }
}
