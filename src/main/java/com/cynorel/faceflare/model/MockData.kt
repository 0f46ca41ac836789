/*
 * Holds a fixed, in-memory catalogue of 20 templates and derives two views of it when the object
 * is first used. Each template points at one of the shared private category instances, so the same
 * category object is reused across many templates. randomTemplates and categories are both
 * computed from allTemplates, which works because property initializers in an object run top to
 * bottom and allTemplates is declared first. randomTemplates is fixed once at initialization,
 * while categories is built lazily on first read and then cached for the rest of the process.
 */
package com.cynorel.faceflare.model

import androidx.annotation.Keep

@Keep
object MockData {

    /**
     * "All" is attached to no template; it is used only as the source of the selected copy placed
     * first in categories, and this private instance itself stays unselected.
     */
    private val allCategory = TemplateCategory("all", "All")
    /**
     * Each category instance is shared by every template that lists it, so one instance can appear
     * in many category lists.
     */
    private val manCategory = TemplateCategory("man", "Man")
    private val womanCategory = TemplateCategory("woman", "Woman")
    /**
     * "New" tags the templates from id 13 onward, alongside their region and gender categories.
     */
    private val newCategory = TemplateCategory("new", "New")
    private val japanCategory = TemplateCategory("japan", "Japan")
    private val europeCategory = TemplateCategory("europe", "Europe")
    private val chineseCategory = TemplateCategory("chinese", "Chinese")
    private val brazilCategory = TemplateCategory("brazil", "Brazil")

    /**
     * Ids are strings and the list is not in id order: women 6 to 11 come first, then men 1 to 5.
     * This order decides the order of categories below.
     */
    val allTemplates = listOf(

        //Woman
        Template(
            id = "6",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-01.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 800,
            downloads = 400
        ),
        Template(
            id = "7",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-02.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 900,
            downloads = 450
        ),
        Template(
            id = "8",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-03.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 750,
            downloads = 350
        ),
        Template(
            id = "9",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-04.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 750,
            downloads = 350
        ),
        Template(
            id = "10",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-05.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 750,
            downloads = 350
        ),
        Template(
            id = "11",
            name = "woman",
            description = "woman",
            imageUrl = "https://res.templates-cdn.example/templates/woman-06.jpg",
            categories = listOf(
                womanCategory
            ),
            likes = 750,
            downloads = 350
        ),


        //Man
        Template(
            id = "1",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/man-01.jpg",
            categories = listOf(
                manCategory
            ),
            likes = 1000,
            downloads = 500
        ),
        Template(
            id = "2",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/man-02.jpg",
            categories = listOf(
                manCategory
            ),
            likes = 800,
            downloads = 400
        ),
        Template(
            id = "3",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/man-03.jpg",
            categories = listOf(
                manCategory
            ),
            likes = 900,
            downloads = 450
        ),
        Template(
            id = "4",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/man-04.jpg",
            categories = listOf(
                manCategory
            ),
            likes = 750,
            downloads = 350
        ),
        Template(
            id = "5",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/man-05.jpg",
            categories = listOf(
                manCategory
            ),
            likes = 1000,
            downloads = 500
        ),

        //Brazil
        Template(
            id = "12",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/brazil-man-01.jpg",
            categories = listOf(
                manCategory,
                brazilCategory,
                manCategory
            ),
            likes = 1000,
            downloads = 500
        ),

        Template(
            id = "13",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/brazil-woman-01.jpg",
            categories = listOf(
                newCategory,
                brazilCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        ),
        Template(
            id = "14",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/brazil-woman-02.jpg",
            categories = listOf(
                newCategory,
                brazilCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        ),
        Template(
            id = "15",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/brazil-woman-03.jpg",
            categories = listOf(
                newCategory,
                brazilCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        ),

        //Chinese
        Template(
            id = "17",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/chinese-woman-01.jpg",
            categories = listOf(
                newCategory,
                chineseCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        ),
        Template(
            id = "18",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/chinese-woman-02.jpg",
            categories = listOf(
                newCategory,
                chineseCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        ),

        //Europe
        Template(
            id = "19",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/europe-man-01.jpg",
            categories = listOf(
                newCategory,
                europeCategory,
                manCategory
            ),
            likes = 1000,
            downloads = 500
        ),

        //japan
        Template(
            id = "20",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/japan-man-01.jpg",
            categories = listOf(
                newCategory,
                japanCategory,
                manCategory
            ),
            likes = 1000,
            downloads = 500
        ),
        Template(
            id = "22",
            name = "man",
            description = "man",
            imageUrl = "https://res.templates-cdn.example/templates/japan-woman-02.jpg",
            categories = listOf(
                newCategory,
                japanCategory,
                womanCategory
            ),
            likes = 1000,
            downloads = 500
        )
    )

    /**
     * Shuffled with the default random source and cut to three when the object initializes, so the
     * same three templates are returned for the whole process; a different set needs a new process
     * or a new call to shuffled.
     */
    val randomTemplates = allTemplates.shuffled().take(3)

    // Distinct categories of all templates, with a selected "All" category first
  val categories: List<TemplateCategory> by lazy {
      // Categories come out in first-seen order across allTemplates: Woman (id 6), Man (id 1),
      // Brazil (id 12), New (id 13), Chinese (id 17), Europe (id 19), Japan (id 20). distinctBy
      // keeps the first instance per id, so repeats inside one template, as in id 12, and repeats
      // across templates each collapse to a single entry. Matching by id rather than by data class
      // equality also folds together two instances that differ only in isSelected.
      allTemplates.flatMap { it.categories }
          .distinctBy { it.id }
          .toMutableList()
          .also { list ->
              list.removeAll { it.id == "all" }
              // Any "all" entry coming from the templates is dropped first, so that prepending
              // here leaves exactly one "All", at index 0. copy sets isSelected to true without
              // touching allCategory, giving a final list of 8 entries: All (selected) followed by
              // the 7 derived above. The result is exposed as a read-only List, although its
              // backing object is the MutableList built here.
              list.add(0, allCategory.copy(isSelected = true))
          }
  }
}
