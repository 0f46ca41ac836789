/*
 * Runs the category-template fetch on the IO dispatcher, so its network requests run off the
 * caller's dispatcher, and returns the map unchanged.
 */
package com.cynorel

import com.cynorel.faceflare.data.model.Template
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchTemplateDataLambda {
    suspend operator fun invoke(scope: CoroutineScope): Map<String, List<Template>?>? {
        return withContext(Dispatchers.IO) {
            FetchCategoryTemplatesLambda().invoke(this)
        }
    }
}
