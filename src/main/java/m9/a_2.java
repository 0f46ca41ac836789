package m9;

import android.os.Build;
import android.os.ext.SdkExtensions;

import g.u_2;
import g.w0_2;

import up.k_2;

/**
 * Returns SDK extension versions.
 */
public final class a_2 {
    @k_2
    public static final a_2 a = new a_2();

    /**
     * Returns the extension version on SDK 33 and above, else 0.
     */
    public final int a() {
        if (Build.VERSION.SDK_INT >= 33) {
            // Reached only on SDK 33 and above, past level 30, where
            // SdkExtensions.getExtensionVersion first exists.
            return b_2.a.a();
        }
        return 0;
    }

    /**
     * Returns the S extension version on SDK 31 and 32, else 0.
     */
    public final int b() {
        int i = Build.VERSION.SDK_INT;
        // SDK 30, and SDK 33 or later, both return 0 here.
        if (i != 31 && i != 32) {
            return 0;
        }
        return a_3.a.a();
    }

    @w0_2(30)
    public static final class a_3 {
        @k_2
        public static final a_3 a = new a_3();

        @u_2
        public final int a() {
            return SdkExtensions.getExtensionVersion(31);
        }
    }

    @w0_2(30)
    public static final class b_2 {
        @k_2
        public static final b_2 a = new b_2();

        @u_2
        public final int a() {
            return SdkExtensions.getExtensionVersion(1000000);
        }
    }
}
