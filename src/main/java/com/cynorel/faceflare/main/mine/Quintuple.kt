package com.cynorel.faceflare.main.mine

/**
 *
Description: 五元组
 *
 */
data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
