/*
 * Keeps the generic type Map<String, List<Template>> available at runtime through Guava's
 * TypeToken.
 */
package com.cynorel

import com.cynorel.faceflare.data.model.Template
import com.google.common.reflect.TypeToken

class TemplateCacheTypeToken : TypeToken<Map<String, List<Template>>>()
