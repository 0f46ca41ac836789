/*
 * Bounded queue of extracted frames between a producer and a consumer, holding three by default.
 * offerFrame rejects a frame once count reaches capacity, and put retries every 50 ms until it
 * fits; takeFrame removes the oldest frame or returns null at once. extractionDone, set by
 * startExtraction and cleared by clear, marks that no more frames will arrive, and hasPendingWork
 * combines it with the queue state. offerSignalsFlow fires on each add and on completion, and
 * pollSignalsFlow fires on each removal, so either side can wait for the other's signal.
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
 * 帧缓存
 * 
 * 使用生产者-消费者模式缓存提取的视频帧数据。
 * 生产者：向缓冲区添加帧
 * 消费者：从缓冲区获取帧
 * 
 * 流量控制：当缓冲区达到容量时，拒绝添加
 * 
 * @param capacity 缓冲区最大容量
 */
class FrameCache(private val capacity: Int = 3) {
    
    // 帧队列（线程安全）
    private val frames = ConcurrentLinkedQueue<CachedFrame>()
    
    // 当前缓冲数量（原子操作）
    private val count = AtomicInteger(0)
    
    // 提取完成标志
    private val extractionDone = AtomicBoolean(false)
    
    // 信号Flow
    private val offerSignals = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Without replay, a signal sent while no consumer collects is dropped, so consumers must also
     * check the queue itself.
     */
    val offerSignalsFlow: SharedFlow<Unit> = offerSignals
    
    
    // 互斥锁（保护3+步骤复合操作）
    private val lock = Mutex()
    
    private val pollSignals = MutableSharedFlow<Unit>(replay = 1)
    val pollSignalsFlow: SharedFlow<Unit> = pollSignals
    
    init {
        // Seeds the replay slot, so a producer subscribing first sees at once that the empty queue
        // has room.
        pollSignals.tryEmit(Unit)
    }
    

    
    fun clear() {
        while (frames.isNotEmpty()) {
            val f = frames.poll() ?: continue
            // fetchBitmap may return null; the frame is then only dropped from the queue, with
            // nothing to recycle.
            f.fetchBitmap()?.let {
                if (!it.isRecycled) {
                    it.recycle()
                    Timber.tag("FrameCache").d("回收帧 ${f.fetchIndex()} 的缓存Bitmap")
                }
            }
        }
        count.set(0)
        // Resetting the flag keeps hasPendingWork true until startExtraction is called again.
        extractionDone.set(false)
        System.gc()
        Timber.tag("FrameCache").d("缓存清理完成，所有Bitmap已回收")
    }
    
    /**
     * 获取缓存状态信息
     */
    fun status(): String {
        val current = count.get()
        return "缓存大小: $current/$capacity, 提取完成: ${extractionDone.get()}"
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
        
        return "内存使用: ${usedMemory / 1024 / 1024}MB / ${maxMemory / 1024 / 1024}MB (${(usedMemory.toFloat() / maxMemory * 100).toInt()}%)"
    }
    
    /**
     * 检查缓存是否有未处理的数据
     */
    fun hasPendingWork(): Boolean {
        // False only after startExtraction has been called and every queued frame has been taken.
        return frames.isNotEmpty() || !extractionDone.get()
    }
    
    /**
     * 检查提取任务是否完成
     */
    fun isExtractionDone(): Boolean {
        return extractionDone.get()
    }
    
    /**
     * 标记提取任务完成
     */
    fun startExtraction() {
        extractionDone.set(true)
        Timber.tag("FrameCache").d("标记提取任务完成，当前缓冲数量: ${count.get()}")
        // Lets a consumer waiting on offerSignalsFlow wake and notice that extraction is over.
        offerSignals.tryEmit(Unit)
    }
    
    /**
     * 生产者方法：将帧添加到队列
     * 返回是否成功添加（受容量限制）
     */
    suspend fun offerFrame(frame: CachedFrame): Boolean {
        // Check and add run under one lock, so concurrent producers cannot push count past
        // capacity.
        lock.withLock {
            // 检查容量
            if (count.get() >= capacity) {
                Timber.tag("FrameCache").d("帧缓冲已满($capacity)，无法添加")
                return false
            }
            
            // 添加帧
            frames.offer(frame)
            count.incrementAndGet()
            Timber.tag("FrameCache").d("添加帧 ${frame.fetchIndex()}")
            
            // 发射信号，通知等待中的消费者
            offerSignals.tryEmit(Unit)
            Timber.tag("FrameCache").d("发射offerSignal通知消费者")
            
            return true
        }
    }
    
    /** Waits until the queue has room for [frame], so no frame is dropped. */
    suspend fun put(frame: CachedFrame) {
        // Retries the same frame, so it stays suspended for as long as no consumer takes frames
        // from a full queue.
        while (!offerFrame(frame)) delay(50)
    }

    /**
     * 消费者方法：从队列获取帧
     * 返回null表示队列为空
     */
    suspend fun takeFrame(): CachedFrame? {
        // Not under the lock; count drops only when poll really removed a frame, and the signal
        // then tells producers that a slot is free.
        val frame = frames.poll()
        if (frame != null) {
            count.decrementAndGet()
            Timber.tag("FrameCache").d("获取帧 ${frame.fetchIndex()}")
            
            // 发射信号，通知生产者可以继续生产
            pollSignals.tryEmit(Unit)
            Timber.tag("FrameCache").d("发射pollSignal通知生产者")
        }
        return frame
    }
}
