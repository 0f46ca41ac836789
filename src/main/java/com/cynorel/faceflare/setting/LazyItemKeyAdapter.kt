package com.cynorel.faceflare.setting

/** Key lambda for a lazy list: maps an index to the key of the item at that index. */
class LazyItemKeyAdapter(
    private val block: (Any?) -> Any,
    private val list: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside the list.
     */
    override fun invoke(index: Int): Any = block(list[index])
}
