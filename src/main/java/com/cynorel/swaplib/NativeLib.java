/*
 * Java-side binding for the native swaplib library, loaded in the static initializer the first
 * time the class is initialized; every method here is native. The FSHandle returned by
 * DLFaceSwapInitJNI is the handle each other face-swap method takes, alongside FrameInfo images
 * and boxed Float parameter arrays.
 */
package com.cynorel.swaplib;

import com.cynorel.swaplib.model.FSHandle;
import com.cynorel.swaplib.model.FaceSwapConfig;
import com.cynorel.swaplib.model.FrameInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NativeLib {

    @NotNull
    public static final NativeLib INSTANCE = new NativeLib();

    // Used to load the 'swaplib' library on application startup.
    static {
        // If the library cannot be loaded, UnsatisfiedLinkError makes class initialization fail.
        System.loadLibrary("swaplib");
    }

    @NotNull
    public final native String stringFromJNI();



    @NotNull
    public final native FSHandle DLFaceSwapInitJNI(@NotNull FaceSwapConfig stConfig);



    @Nullable
    public final native FrameInfo DLFaceSwapFromBuffer(
        @NotNull FSHandle stSwapHandle,
        @NotNull FrameInfo stInImage,
        @NotNull Float[] affine_param
    );





    public final native int DLFaceSwapRelease(@NotNull FSHandle stSwapHandle);



    public final native int DLFaceSwapSetSrc(
        @NotNull FSHandle stSwapHandle,
        @NotNull FrameInfo stSrcImage,
        @NotNull Float[] src_param,
        @NotNull Float[] face_rect
    );



    public final native int DLFaceSwapReleaseSrc(@NotNull FSHandle stSwapHandle);





}
