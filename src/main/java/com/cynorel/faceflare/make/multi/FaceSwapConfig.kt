package com.cynorel.faceflare.make.multi

import com.cynorel.faceflare.make.MultiFaceSwapProcessor

/** One face of a multi-face make and the avatar swapped onto it. */
typealias FaceSwapConfig = MultiFaceSwapProcessor.FaceSwapConfig
