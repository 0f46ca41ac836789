/*
 * Requests the template categories, then requests each category's templates ordered by
 * order_index, and returns them in a map keyed by category name. If the category request fails or
 * returns nothing, the whole result is null. If one category's request fails, only that entry is
 * null.
 */
package com.cynorel

import app.network.ApiClient
import app.network.FaceFlareApi
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import util.unwrapData

class FetchCategoryTemplatesLambda {
    suspend operator fun invoke(scope: CoroutineScope): Map<String, List<Template>?>? {
        val categories: List<TemplateCategory>? = try {
            ApiClient.createService(FaceFlareApi::class.java).getTemplateCategories(true, 10)
                .apply { if (isFail) throw ApiException(this) }
                .let { unwrapData(it.data) }
        } catch (e: Throwable) {
            // Any throwable is caught here, including the ApiException raised for a
            // failed-response flag, so the result is treated like an empty list.
            null
        }
        // Without categories there is nothing to group templates by
        if (categories.isNullOrEmpty()) {
            Timber.tag("GlobalViewModel")
            return null
        }
        // Keys are category names, so when two categories share a name only the later one's
        // templates remain.
        val result = mutableMapOf<String, List<Template>?>()

        // Requests run one after another, one per category, in the order the API returned them.
        for (category in categories) {
            val templates: List<Template>? = try {
                ApiClient.createService(FaceFlareApi::class.java)
                    .getTemplates(true, 20, categoryId = category.uuid, orderBy = "order_index")
                    .apply { if (isFail) throw ApiException(this) }
                    .let { unwrapData(it.data) }
            } catch (e: Throwable) {
                // The category still gets a key, mapped to null, instead of being dropped.
                null
            }
            result[category.name] = templates
        }
        return result
    }
}
