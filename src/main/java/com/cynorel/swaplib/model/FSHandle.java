/*
 * Serializable, @Keep wrapper of one long; NativeLib's face-swap methods take it as their handle.
 */
package com.cynorel.swaplib.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FSHandle implements Serializable {
    public long nativeHandle;


}
