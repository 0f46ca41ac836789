/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynorel.faceflare.detail.batch;

public final class BatchReservedP {
}
