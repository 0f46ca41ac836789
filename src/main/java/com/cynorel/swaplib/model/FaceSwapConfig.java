package com.cynorel.swaplib.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Input of NativeLib.DLFaceSwapInitJNI: where the engine finds its model files.
 */
@Keep
public class FaceSwapConfig implements Serializable {
    /** Folder the downloaded model was unpacked into. */
    public String modelPath;

    public FaceSwapConfig(String modelPath) {
        this.modelPath = modelPath;
    }
}
