package billing.meta;

import g.n0_2;

public final class BillingInfo {

    /**
     * Both are compile-time constants, so callers copy them when they are compiled.
     */
    @n0_2
    public static final String PACKAGE_NAME = "com.android.billingclient";

    @n0_2
    public static final String VERSION_NAME = "7.0.0";
}
