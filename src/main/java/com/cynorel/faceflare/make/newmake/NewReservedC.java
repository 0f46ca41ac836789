package com.cynorel.faceflare.make.newmake;

/**
 * Final and empty, with no fields or methods, so it holds no state.
 */
public final class NewReservedC {
}
