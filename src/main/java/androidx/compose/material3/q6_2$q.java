/*
 * Keeps in b a shared (Composer, int) composable with an empty body. q6_2 passes b and key
 * -699106370 to v_2.c and keeps the result in t_3, returned by q().
 */
package androidx.compose.material3;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import gn.p_2;

import jm.h2_2;

/* compiled from: AppBar.kt */
public final class q6_2$q implements p_2 {
    public static final q6_2$q b = new q6_2$q();

    @Composable
    public final void a(Composer $composer, int $changed) {
        // $changed = 6 masks to 2, giving false and 0 as z's arguments.
        if ($composer.z(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.l0()) {
                ComposerKt.A0(-699106370, $changed, -1, "androidx.compose.material3.ComposableSingletons$AppBarKt.lambda$-699106370.<anonymous> (AppBar.kt:690)");
            }
            if (ComposerKt.l0()) {
                ComposerKt.z0();
                return;
            }
            return;
        }
        $composer.g0();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // A null second argument throws NullPointerException when unboxed.
        a((Composer) obj, ((Number) obj2).intValue());
        return h2_2.a;
    }
}
