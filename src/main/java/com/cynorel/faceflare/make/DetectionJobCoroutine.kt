package com.cynorel.faceflare.make

// Runs a single face detection worker
suspend fun DetectionJobCoroutine(workerId: Int, decodeCache: FrameCache, frameCache: FrameCache) {
    // Returns when decodeCache reports no pending work, or on cancellation.
    AsyncFrameExtractor.detectWorker(workerId, decodeCache, frameCache)
}
