package com.cynorel.faceflare.setting

/** Content-type lambda for a lazy list: maps an index to the content type of the item at that index. */
class LazyItemTypeAdapter(
    private val block: (Any?) -> Any?,
    private val list: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within the list; a null type passes through.
     */
    override fun invoke(index: Int): Any? = block(list[index])
}
