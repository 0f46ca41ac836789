/*
 * Records step durations passed in by callers, keyed by step name, in a concurrent map of lists.
 * recordStep appends to a step's list, and the getters read its first, last, count, all entries or
 * the sum over every step. A separate total duration is stored only through its setter and read
 * back unchanged.
 */
package com.cynorel.faceflare.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * 性能监控工具类，用于记录关键步骤耗时
 */
object PerformanceMonitor {
    // 使用线程安全的 ConcurrentHashMap 记录每个关键步骤的耗时
    private val stepTimes = ConcurrentHashMap<String, MutableList<Long>>()

    // 步骤开始时间
    private val stepStartTimes = ConcurrentHashMap<String, Long>()

    // 总耗时
    private var totalDuration: Long = -1L

    fun startStep(stepName: String) {
    }

    fun start(stepName: String) = startStep(stepName)

    fun endStep(stepName: String): Long {
        return 0L
    }

    /**
     * 记录某个步骤的耗时
     */
    fun recordStep(stepName: String, duration: Long) {
        // On a ConcurrentMap, Kotlin's getOrPut does not replace an existing list, so callers
        // share one list per step. Appends lock that list.
        val list = stepTimes.getOrPut(stepName) { mutableListOf() }
        synchronized(list) { list.add(duration) }
    }

    /**
     * 获取某个步骤的首次耗时
     */
    fun getFirstTime(stepName: String): Long {
        val list = stepTimes[stepName] ?: return 0L
        // Returns 0 when the step was never recorded, which the caller cannot tell apart from a
        // recorded 0.
        return list.firstOrNull() ?: 0L
    }

    /**
     * 获取某个步骤的次数
     */
    fun getStepCount(stepName: String): Int {
        val list = stepTimes[stepName] ?: return 0
        return list.size
    }

    /**
     * 获取某步骤的所有耗时
     */
    fun getStepTimes(stepName: String): List<Long> {
        return stepTimes[stepName] ?: emptyList()
    }

    /**
     * 获取所有步骤耗时之和
     */
    fun getTotalTime(): Long {
        // Sums every entry of every step; for example, A = [10, 20] and B = [5] give 35. The
        // result does not depend on totalDuration.
        return stepTimes.values.flatten().sum()
    }

    /**
     * 获取某步骤的最后一次耗时
     */
    fun getLastTime(stepName: String): Long {
        val list = stepTimes[stepName] ?: return 0L
        return list.lastOrNull() ?: 0L
    }

    /**
     * 获取某步骤最近一次的耗时
     */
    fun getStepTime(stepName: String): Long = getLastTime(stepName)

    fun clear() {
    }

    fun reset() {
    }

    /**
     * 设置总耗时
     */
    fun setTotalDuration(duration: Long) {
        // totalDuration stays at -1 until this is called.
        totalDuration = duration
    }

    /**
     * 获取总耗时
     */
    fun getTotalDuration(): Long {
        return totalDuration
    }

    fun getStepStartTime(stepName: String): Long {
        return 0L
    }
}
