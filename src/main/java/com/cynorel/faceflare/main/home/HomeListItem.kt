package com.cynorel.faceflare.main.home

import com.cynorel.faceflare.data.model.Template

/**
 *
Description: Home列表项的类型
 *
 */
sealed class HomeListItem {
    // 单个模板项
    data class Single(val template: Template, val isFirstGroup : Boolean) : HomeListItem()
    // 多个模板的组项
    data class Group(val templates: List<Template>) : HomeListItem()
}
