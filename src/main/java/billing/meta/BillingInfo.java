/*
 * Exposes a package name and a version name as non-null string constants.
 */
package billing.meta;

import androidx.annotation.NonNull;

public final class BillingInfo {

    @NonNull
    public static final String PACKAGE_NAME = "com.android.billingclient";

    @NonNull
    public static final String VERSION_NAME = "7.0.0";
}
