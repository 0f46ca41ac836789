package app.limits;

import up.k_2;

public final class Limits {

    /**
     * These are compile-time constants, so classes that read them keep the old values until they
     * are recompiled.
     */
    public static final int LIMIT_LOW = 21;
    public static final int LIMIT_HIGH = 25;

    @k_2
    public static final Limits INSTANCE = new Limits();
}
