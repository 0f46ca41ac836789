/*
 * Exposes the home screen's data as flows: a live list of saved image and video projects, a
 * randomly sampled set of templates, and the loading and status values kept by TemplateRepository.
 * Template loading uses the repository's cache when it has entries and otherwise fetches first.
 * Each fetch runs inside launchWithLoading, and its results are published through _templatesState.
 */
package com.cynorel.faceflare.main

import androidx.navigation.NavController
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.main.model.ProjectEntity
import com.cynorel.faceflare.template.TemplateRepository
import com.cynorel.faceflare.utils.DateTimeUtils
import database.DatabaseProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine

class HomeViewModel : BaseViewModel() {
    /**
     * combine emits only after both database flows have emitted once, then again whenever either
     * changes. Images get 0 as their duration. Because the list is sorted by updateTime
     * descending, an image updated at 200 comes before a video updated at 150.
     */
    val allProjects: Flow<List<ProjectEntity>> = combine(
        DatabaseProvider.getAvatarRepository().observeImageProjects(),
        DatabaseProvider.getAvatarRepository().observeVideoProjects()
    ) { images, videos ->
        // 合并两个集合
        val combinedList = images.map { imageProject ->
            ProjectEntity(
               imageProject.createTime,imageProject.updateTime,imageProject.resultImagePath,imageProject.projectName,0,imageProject.cover,imageProject.ext,imageProject.typ,imageProject.id
           )
        } + videos.map { videoProject ->
            ProjectEntity(
                videoProject.createTime,videoProject.updateTime,videoProject.resultVideoPath,videoProject.projectName,videoProject.timeInMilliSec,videoProject.cover,videoProject.ext,videoProject.typ,videoProject.id
            )
        }

        // 按 updateTime 降序排序
        combinedList.sortedByDescending { it.updateTime }
    }
    /**
     * Starts empty, so collectors see an empty list until a load finishes.
     */
    private val _templatesState = MutableStateFlow<List<Template>>(emptyList())
    val templates: StateFlow<List<Template>> = _templatesState.asStateFlow()
    /**
     * Both flows come from the TemplateRepository object, so every HomeViewModel instance observes
     * the same loading and status values.
     */
    val isLoading: StateFlow<Boolean> = TemplateRepository.isLoadingFlow
    val statusMessage: StateFlow<String> = TemplateRepository.statusMessageFlow
    var navController: NavController? = null

    fun loadTemplates() {
        // A cache that already has entries is sampled directly, with no network call.
        if (TemplateRepository.isCacheEmpty()) {
            fetchRandomTemplates()
        } else {
            _templatesState.value = TemplateRepository.randomTemplates(10)
        }
    }

    fun fetchRandomTemplates() {
        launchWithLoading {
            val result = TemplateRepository.fetchTemplates()
            // A failed fetch clears any templates shown before, which is not what refreshTemplates
            // does.
            _templatesState.value = if (result.isSuccess) {
                TemplateRepository.randomTemplates(10)
            } else {
                emptyList()
            }
        }
    }

    fun formatDate(time: Long): String {
        return DateTimeUtils.formatEpochMillis(time, "yy.MM.dd")
    }
    fun queryWorks() {
        launchWithLoading {
            val allProjects = mutableListOf<ProjectEntity>()
            DatabaseProvider.getAvatarRepository().getAllImageProjects().forEach { imageProject ->
                allProjects.add(
                    ProjectEntity(
                        imageProject.createTime, imageProject.updateTime, imageProject.resultImagePath,
                        imageProject.projectName, 0, imageProject.cover, imageProject.ext, imageProject.typ, imageProject.id
                    )
                )
            }
            DatabaseProvider.getAvatarRepository().getAllVideoProjects().forEach { videoProject ->
                allProjects.add(
                    ProjectEntity(
                        videoProject.createTime, videoProject.updateTime, videoProject.resultVideoPath,
                        videoProject.projectName, videoProject.timeInMilliSec, videoProject.cover, videoProject.ext, videoProject.typ,videoProject.id
                    )
                )
            }
        }
    }
    fun refreshTemplates() {
        launchWithLoading {
            val result = TemplateRepository.refreshRemote()
            // On failure the current list is kept unchanged.
            if (result.isSuccess) {
                _templatesState.value = TemplateRepository.randomTemplates(10)
            }
        }
    }
}
