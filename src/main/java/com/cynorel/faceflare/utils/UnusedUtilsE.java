/*
 * Empty final class with no members or explicit constructor.
 */
package com.cynorel.faceflare.utils;

public final class UnusedUtilsE {}
