/*
 * Pairs a HomeListItem with an integer index position.
 */
package com.cynorel.faceflare.main.home

internal data class IndexedTemplateListItem(
    val index: Int,
    val item: HomeListItem,
)
