/*
 * Holds two integer bounds, 21 and 25, as public constants, plus a single shared instance.
 */
package app.limits;

import org.jetbrains.annotations.NotNull;

public final class Limits {

    public static final int LIMIT_LOW = 21;
    public static final int LIMIT_HIGH = 25;

    @NotNull
    public static final Limits INSTANCE = new Limits();
}
