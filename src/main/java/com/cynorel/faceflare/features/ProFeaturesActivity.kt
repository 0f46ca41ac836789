/*
 * Shows a two-tab screen on a black background, with a top bar whose title follows the selected
 * tab and a body that switches between two content composables. Callers open it through the
 * companion start function, which puts the chosen tab index into the launch intent. The page reads
 * that index once to seed a remembered selection, and the tab row updates that selection.
 */
package com.cynorel.faceflare.features

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import ui.components.FLTopBar
import pro.coinRulesContentEntry
import pro.proFeaturesContentEntry
import pro.tabNavigationEntry

class ProFeaturesActivity : BaseActivity<BaseViewModel>() {

    companion object {
        /**
         * These values also index the title list built in ComposePage, so that list's order must
         * match: 0 picks the first string and 1 the second.
         */
        const val TAB_PRO_FEATURES = 0
        const val TAB_COIN_RULES = 1

        const val EXTRA_INITIAL_TAB = "initial_tab"

        /**
         * The index is passed through unchecked, so it must be one of the two tab constants
         * because the page uses it to index the title list.
         */
        fun start(context: Context, initialTab: Int = TAB_PRO_FEATURES) {
            val intent = Intent(context, ProFeaturesActivity::class.java)
            intent.putExtra(EXTRA_INITIAL_TAB, initialTab)
            context.startActivity(intent)
        }
    }

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {

        // The tab passed by the caller only seeds the state; later selections are kept in it
        val initialTab = intent.getIntExtra(EXTRA_INITIAL_TAB, TAB_PRO_FEATURES)
        var selectedTab by remember { mutableIntStateOf(initialTab) }

        val tabs = listOf(
            stringResource(R.string.str_pro_features),
            stringResource(R.string.str_coin_rules)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With selectedTab at 1, the title is the second string, the coin rules label.
            FLTopBar(
                title = tabs[selectedTab],
                onBack = { finish() }
            )

            tabNavigationEntry(
                currentTab = selectedTab,
                tabs = tabs,
                onTabSelected = { selectedTab = it }
            )

            // There is no else branch, so only the two tab constants render a body below the tab
            // row.
            when (selectedTab) {
                TAB_PRO_FEATURES -> proFeaturesContentEntry()
                TAB_COIN_RULES -> coinRulesContentEntry()
            }
        }
    }
}
