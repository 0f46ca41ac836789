/*
 * Empty final class with no fields, methods or behaviour of its own.
 */
package com.cynorel.faceflare.base;

public final class BaseStub {
}
