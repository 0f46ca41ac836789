/*
 * Bounded hand-off queue between a producer that adds face detection results and a consumer that
 * removes them. offerResult rejects a result once count reaches capacity, and put retries it every
 * 50 ms until it fits. takeResult removes the oldest result without waiting, and get polls every
 * 50 ms until a result arrives or hasPendingWork turns false. detectionDone records that no more
 * results will come; startDetection sets it and clear resets it. Each add emits on
 * offerSignalsFlow and each removal on pollSignalsFlow, so listeners can wake on a signal instead
 * of polling.
 */
package com.cynorel.faceflare.make

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * 人脸检测结果缓存
 * 
 * 使用生产者-消费者模式缓存人脸检测结果。
 * 生产者：向缓冲区添加检测结果
 * 消费者：从缓冲区获取检测结果
 * 
 * 流量控制：当缓冲区达到容量时，拒绝添加
 * 
 * @param capacity 缓冲区最大容量
 */
class FaceDetectionCache(private val capacity: Int = 5) {
    
    // 检测结果队列（线程安全）
    private val results = ConcurrentLinkedQueue<FaceDetectionResult>()
    
    // 当前缓冲数量（原子操作）
    private val count = AtomicInteger(0)
    
    // 检测完成标志
    private val detectionDone = AtomicBoolean(false)
    
    // 互斥锁（保护3+步骤复合操作）
    private val lock = Mutex()
    
    // 信号Flow
    private val offerSignals = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * extraBufferCapacity 1 lets tryEmit succeed without suspending, but with no replay a signal
     * sent while nobody collects is simply lost.
     */
    val offerSignalsFlow: SharedFlow<Unit> = offerSignals
    
    /**
     * replay 1 keeps the latest signal, so a collector that subscribes late still learns that
     * space was freed.
     */
    private val pollSignals = MutableSharedFlow<Unit>(replay = 1)
    val pollSignalsFlow: SharedFlow<Unit> = pollSignals
    
    init {
        // Seeds the replay slot, so the first collector is told at once that the empty queue has
        // room.
        pollSignals.tryEmit(Unit)
    }
    
    fun clear() {
        while (results.isNotEmpty()) {
            // If another thread takes the last result between isNotEmpty and poll, poll yields
            // null and the loop just checks again.
            val r = results.poll() ?: continue
            r.bitmap.let {
                if (!it.isRecycled) {
                    it.recycle()
                    Timber.tag("FaceDetectionCache").d("回收帧 ${r.frameIndex} 的缓存Bitmap")
                }
            }
        }
        count.set(0)
        // Clearing the flag makes hasPendingWork true again, so the cache can be reused for a new
        // run.
        detectionDone.set(false)
        System.gc()
        Timber.tag("FaceDetectionCache").d("缓存清理完成，所有Bitmap已回收")
    }
    
    /**
     * 获取缓存状态信息
     */
    fun getStatus(): String {
        val current = count.get()
        return "检测结果缓存: $current/$capacity, 检测完成: ${detectionDone.get()}"
    }
    
    /**
     * 获取内存使用信息
     */
    fun getMemoryUsage(): String {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val usedMemory = totalMemory - freeMemory
        
        // For example, 200 MB used of 512 MB max gives (200/512*100).toInt() = 39 %, and the MB
        // figures are floored by integer division.
        return "内存使用: ${usedMemory / 1024 / 1024}MB / ${maxMemory / 1024 / 1024}MB (${(usedMemory.toFloat() / maxMemory * 100).toInt()}%)"
    }
    
    /**
     * 检查缓存是否有未处理的数据
     */
    fun hasPendingWork(): Boolean {
        // Stays true while results are queued or detection is unmarked, so get keeps waiting until
        // both are over.
        return results.isNotEmpty() || !detectionDone.get()
    }
    
    /**
     * 检查检测任务是否完成
     */
    fun isDetectionDone(): Boolean {
        return detectionDone.get()
    }
    
    /**
     * 标记检测任务完成
     */
    fun startDetection() {
        detectionDone.set(true)
        Timber.tag("FaceDetectionCache").d("标记检测任务完成，当前缓冲数量: ${count.get()}")
        // Wakes a consumer waiting on offerSignalsFlow, so it re-checks hasPendingWork and can
        // stop.
        offerSignals.tryEmit(Unit)
    }
    
    /**
     * 生产者方法：将检测结果添加到队列
     * 返回是否成功添加（受容量限制）
     */
    suspend fun offerResult(result: FaceDetectionResult): Boolean {
        // The lock makes the capacity check and the add one step, so two producers cannot both
        // pass the check at capacity - 1 and overfill the queue.
        lock.withLock {
            // 检查容量
            if (count.get() >= capacity) {
                Timber.tag("FaceDetectionCache").d("结果缓冲已满($capacity)，无法添加")
                return false
            }
            
            // 添加结果
            results.offer(result)
            count.incrementAndGet()
            Timber.tag("FaceDetectionCache").d("添加检测结果 帧索引:${result.frameIndex}")
            
            // 发射信号，通知等待中的消费者
            offerSignals.tryEmit(Unit)
            Timber.tag("FaceDetectionCache").d("发射offerSignal通知消费者")
            
            return true
        }
    }
    
    /** Waits until the queue has room for [result], so no result is dropped. */
    suspend fun put(result: FaceDetectionResult) {
        while (!offerResult(result)) delay(50)
    }

    /** Waits for the next result; null once detection is marked finished and every result was taken. */
    suspend fun get(): FaceDetectionResult? {
        while (true) {
            takeResult()?.let { return it }
            // Checked only after a failed take, so results queued before detection was marked
            // finished are still returned first.
            if (!hasPendingWork()) return null
            delay(50)
        }
    }

    /**
     * 消费者方法：从队列获取检测结果
     * 返回null表示队列为空
     */
    suspend fun takeResult(): FaceDetectionResult? {
        // poll on the concurrent queue alone decides which caller gets each result, and count is
        // lowered only when one was actually removed.
        val result = results.poll()
        if (result != null) {
            count.decrementAndGet()
            Timber.tag("FaceDetectionCache").d("获取检测结果 帧索引:${result.frameIndex}")
            
            // 发射信号，通知生产者可以继续生产
            pollSignals.tryEmit(Unit)
            Timber.tag("FaceDetectionCache").d("发射pollSignal通知生产者")
        }
        return result
    }
}
