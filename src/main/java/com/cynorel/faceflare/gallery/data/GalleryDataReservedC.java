/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynorel.faceflare.gallery.data;

public final class GalleryDataReservedC {
}
