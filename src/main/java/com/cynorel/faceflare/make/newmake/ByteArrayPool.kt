/*
 * Synchronized pool that reuses byte arrays and keeps at most 32 of them; arrays released beyond
 * that are dropped, and null releases are ignored.
 */
package com.cynorel.faceflare.make.newmake

import java.util.ArrayDeque

// 简单的内存池
object ByteArrayPool {
    private val pool = ArrayDeque<ByteArray>()

    @Synchronized
    fun acquire(size: Int): ByteArray {
        val iterator = pool.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            // First fit: the array may be longer than size, so callers must track their own
            // length.
            if (data.size >= size) {
                iterator.remove()
                return data
            }
        }
        return ByteArray(size)
    }

    @Synchronized
    fun release(data: ByteArray?) {
        data ?: return
        if (pool.size < 32) {  // 限制池子大小
            pool.addFirst(data)
        }
    }
}
