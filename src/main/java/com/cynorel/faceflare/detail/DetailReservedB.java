/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynorel.faceflare.detail;

public final class DetailReservedB {
}
