/*
 * Serializable holder of one public long, kept intact by @Keep under code shrinking.
 */
package com.cynorel.swaplib.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FDHandle implements Serializable {
    public long fdHandle;

}
