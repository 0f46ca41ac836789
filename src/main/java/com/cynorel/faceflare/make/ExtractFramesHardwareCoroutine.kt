package com.cynorel.faceflare.make

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import logging.AppLog

/**
 * **生产者**：硬件解码 → 每 `1 / frameRate` 秒采样 → YUV420 转 NV21 与预览 Bitmap → [FrameCache.offerFrame]。
 *
 * ### 流程
 * [MediaExtractor] 选视频轨并 [MediaExtractor.selectTrack] →
 * [MediaCodec.createDecoderByType] + [MediaCodec.configure] + [MediaCodec.start] →
 * 循环：`dequeueInputBuffer` 喂 [MediaExtractor.readSampleData]，`dequeueOutputBuffer` 取已解码帧，
 * 比较 [MediaCodec.BufferInfo.presentationTimeUs] 与下一采样时间，满足条件则 [MediaCodec.getOutputImage]、
 * 写入 [FrameCache.offerFrame]（未入队时每 50ms 重试），然后 [MediaCodec.releaseOutputBuffer] 把缓冲区还给 decoder。
 *
 * ### 降级
 * 硬件解码抛错时捕获并改调 [AsyncFrameExtractor.extractSegment] 完成抽帧；
 * 无论成功、降级还是异常，最后都会释放 codec/extractor。
 *
 * @param videoPath 本地视频绝对路径；不可读或无视频轨时走降级路径。
 * @param frameRate 目标抽帧频率（fps）；`targetTimeUs = 1_000_000 / frameRate`。
 * @param totalFrames 预估总帧数，用于 `progress = 生产帧数/总帧×100` 与进度回调。
 * @param frameCache 接收抽帧结果的 [FrameCache]。
 * @param onProducerProgress 仅**抽帧阶段**进度 0f..1f。
 */
internal suspend fun CoroutineScope.extractFramesHardwareCoroutine(
    videoPath: String,
    frameRate: Int,
    totalFrames: Int,
    frameCache: FrameCache,
    onProducerProgress: ((Float) -> Unit)? = null
) {
    // ============================================================
    // 步骤 1：初始化 MediaCodec 硬件解码器
    // ============================================================
    var mediaCodec: MediaCodec? = null

    // 记录抽帧开始时间（用于性能统计）
    val extractStartTime = System.currentTimeMillis()

    // ========== 1.1 创建 MediaExtractor 并加载视频文件 ==========
    val mediaExtractor = MediaExtractor()
    try {
        mediaExtractor.setDataSource(videoPath)

        // ========== 1.2 查找视频轨道 ==========
        // 遍历所有媒体轨道，找到第一个 MIME 类型为 "video/" 开头的轨道
        var trackIndex = -1
        for (i in 0 until mediaExtractor.trackCount) {
            val format = mediaExtractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("video/") == true) {
                trackIndex = i
                break
            }
        }
        // Throwing here sends the code to the software fallback, the same as any other setup or
        // decode exception.
        if (trackIndex < 0) throw IllegalStateException("未找到视频轨")

        // ========== 1.3 选择视频轨道 ==========
        // selectTrack()：告诉 MediaExtractor 只读取指定轨道（视频轨或音频轨）
        // 避免读取音频数据，提高效率
        mediaExtractor.selectTrack(trackIndex)

        // ========== 1.4 获取视频格式信息 ==========
        val format = mediaExtractor.getTrackFormat(trackIndex)
        val mime = format.getString(MediaFormat.KEY_MIME)!!  // MIME 类型（如 "video/avc" 表示 H.264）

        // ========== 1.5 创建 MediaCodec 解码器 ==========
        // createDecoderByType()：根据 MIME 类型创建对应的解码器
        // 例如：video/avc → H.264 解码器
        mediaCodec = MediaCodec.createDecoderByType(mime)

        // ========== 1.6 配置解码器 ==========
        // configure()：使用视频格式信息配置解码器
        // 参数说明：
        //   - format: 视频格式（宽度、高度、帧率等）
        //   - surface: null（使用输出缓冲区模式，不使用 Surface）
        //   - crypto: null（非加密视频）
        //   - flags: 0（解码器模式）
        mediaCodec.configure(format, null, null, 0)
        mediaCodec.start()

    // ============================================================
    // 步骤 2：初始化抽帧状态变量
    // ============================================================

    // frameIndex / extractedFrames：已生产的帧计数
    var frameIndex = 0

    // ========== 2.1 计算目标时间间隔 ==========
    val targetTimeUs = 1000000L / frameRate

    // ========== 2.2 初始化剪辑控制变量 ==========
    // nextExtractionTime：下一次应抽取帧的 PTS（包端时间戳，以微秒为单位）
    // 初始值：0（从视频开始位置开始抽取）
    // 每抽取一帧后，更新为当前帧 PTS + targetTimeUs
    var nextExtractionTime = 0L

    // ========== 2.3 初始化 MediaCodec 缓冲区信息 ==========
    // bufferInfo：用于存储从 MediaCodec 获取的缓冲区信息
    // 包括：
    //   - presentationTimeUs：帧的 PTS（包端时间戳，以微秒为单位）
    //   - size：缓冲区大小（字节数）
    //   - flags：标志位（如 BUFFER_FLAG_KEY_FRAME 表示关键帧）
    val bufferInfo = MediaCodec.BufferInfo()

    // ========== 2.4 初始化状态标志 ==========
    var isExtractorEOF = false  // 提取器是否已到达文件末尾（End Of File）
    var isCodecEOF = false      // 解码器是否已输出所有帧（End Of File）

    // ============================================================
    // 步骤 3：主循环 - 提取和转换帧
    // ============================================================
    // 外层循环：持续抽取直到解码器 EOS
    while (!isCodecEOF) {
        if (!isExtractorEOF) {
            val inputBufferIndex = mediaCodec.dequeueInputBuffer(10000)
            if (inputBufferIndex >= 0) {
                val inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex)!!
                val sampleSize = mediaExtractor.readSampleData(inputBuffer, 0)
                // A negative size means the extractor has no more samples. An empty EOS buffer
                // tells the decoder to drain its remaining frames and then flag EOS on output.
                if (sampleSize < 0) {
                    mediaCodec.queueInputBuffer(
                        inputBufferIndex, 0, 0, 0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    isExtractorEOF = true
                } else {
                    mediaCodec.queueInputBuffer(
                        inputBufferIndex, 0, sampleSize,
                        mediaExtractor.sampleTime,
                        0
                    )
                    // Advance only after sampleTime has been read, because it refers to the
                    // current sample.
                    mediaExtractor.advance()
                }
            }
        }

        val outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000)
        // Negative values are status codes such as try-again-later or format-changed. They carry
        // no buffer to release, and the loop keeps feeding input.
        if (outputBufferIndex < 0) continue

        // 配置数据缓冲区不含画面，不取帧但仍要放回 decoder
        val isConfig = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0

        val hasValidData = !isConfig && bufferInfo.size > 0
        if (hasValidData) {
            // 仅当当前 PTS 达到下一目标时间才取输出 Image → NV21/Bitmap → 缓存
            if (bufferInfo.presentationTimeUs >= nextExtractionTime) {
                // A null image skips the frame without moving nextExtractionTime, so the next
                // decoded frame is tried instead.
                val image = mediaCodec.getOutputImage(outputBufferIndex)
                if (image != null) {
                val frameStartTime = System.currentTimeMillis()
                val (yData, width, height) = AsyncFrameExtractor.imageToYuv(image)
                val nv21 = AsyncFrameExtractor.yuv420ToNv21(yData, width, height)
                val outBitmap = AsyncFrameExtractor.nv21ToBitmap(nv21, width, height, 2)
                // The Image must be closed before releaseOutputBuffer returns its buffer to the
                // codec.
                try {
                    image.close()
                } catch (e: Exception) {
                }
                val frameTimeMs = System.currentTimeMillis() - frameStartTime

                // The progress value uses the count before this frame. coerceAtLeast(1) avoids
                // dividing by zero.
                val progress = (frameIndex.toFloat() / totalFrames.coerceAtLeast(1) * 100f)
                val cachedFrame = CachedFrame(
                    bitmap = outBitmap,
                    index = frameIndex.toLong(),
                    progress = progress,
                    extractDuration = frameTimeMs,
                    processTime = null,
                    yuvNV21 = nv21,
                    yuvWidth = width,
                    yuvHeight = height,
                    yuvI420 = yData,
                    i420Width = width,
                    i420Height = height
                )
                // The next target comes from the PTS actually taken, not the previous target. For
                // example, at 5 fps targetTimeUs is 200000, so a frame taken at 33366 µs means the
                // next one is taken at 233366 µs or later.
                nextExtractionTime = bufferInfo.presentationTimeUs + targetTimeUs
                // 未入队时等待 50ms 后重试，直到入队成功
                var offered = false
                // Keeps the frame and retries every 50 ms until the cache accepts it. The output
                // buffer is not released while waiting, so decoding pauses until there is room.
                // ensureActive() and delay() let cancellation end the wait.
                while (!offered) {
                    ensureActive()
                    offered = frameCache.offerFrame(cachedFrame)
                    if (!offered) delay(50L)
                }
                frameIndex++
                onProducerProgress?.invoke(
                    (frameIndex.toFloat() / totalFrames).coerceIn(0f, 1f)
                )
                }
            }
        }
        // Every non-negative index must go back to the decoder, including config buffers and
        // frames that were skipped. Otherwise the codec runs out of output buffers and stalls.
        mediaCodec.releaseOutputBuffer(outputBufferIndex, false)

        // The EOS flag is checked only after the buffer is released. Any data in that last buffer
        // has already been handled above.
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            isCodecEOF = true
        }
    }

    val extractEndTime = System.currentTimeMillis()
    AppLog.tag("AsyncFrameExtractor")

    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // 硬件解码失败：降级为软件抽帧
        AppLog.tag("AsyncFrameExtractor")
        // The fallback starts again from time 0.
        AsyncFrameExtractor.extractSegment(
            videoPath,
            0L,
            frameRate,
            frameCache,
            1,
            0,
            onProducerProgress,
            totalFrames
        )
    } finally {
        // 释放硬件解码器资源
        try {
            // Each release step has its own try, so one failure does not skip the others.
            // mediaCodec is null if setup failed before the decoder was created.
            mediaCodec?.stop()
        } catch (e: Exception) {
            // 忽略
        }
        try {
            mediaCodec?.release()
        } catch (e: Exception) {
            // 忽略
        }
        try {
            mediaExtractor.release()
        } catch (e: Exception) {
            // 忽略
        }
    }
}
