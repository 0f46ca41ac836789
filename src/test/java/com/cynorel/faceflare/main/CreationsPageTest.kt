/*
 * Inserts two image projects with identical fields, opens MainActivity's Creations tab, and waits
 * until two long-clickable cards exist. This shows that projects sharing a result file are not
 * merged into one card.
 */
package com.cynorel.faceflare.main

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cynorel.App
import com.cynorel.HostServices
import com.cynorel.StandInServer
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import database.DatabaseProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The Creations tab of MainActivity, from the saved projects. */
@RunWith(RobolectricTestRunner::class)
class CreationsPageTest {
    /**
     * The constructor runs before the rule launches MainActivity, so the host services and the
     * server are in place when the activity starts.
     */
    init {
        HostServices.install(App.app)
        StandInServer.url
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Two saved photos with the same result file are two cards. */
    @Test
    fun creationsSharingAResultFileAreEachShown() {
        val photo = File("../shared/faces/astronaut.jpg").absolutePath
        runBlocking { repeat(2) { DatabaseProvider.getAvatarRepository().insertImageProject(ImageProjectEntity(1, 1, photo, "", photo, "", 1)) } }
        compose.onNodeWithText("Creations").performClick()
        // Cards are counted by their long-click action, and they get 10 seconds to appear.
        compose.waitUntil(10_000) { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).fetchSemanticsNodes().size == 2 }
    }
}
