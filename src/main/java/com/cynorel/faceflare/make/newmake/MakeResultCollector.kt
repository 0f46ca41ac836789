package com.cynorel.faceflare.make.newmake

import android.net.Uri
import com.cynorel.faceflare.result.MakeResultActivity
import kotlinx.coroutines.flow.FlowCollector

/** Opens the result screen for each finished make of [activity], with the target it was made from. */
internal class MakeResultCollector(private val activity: NewMakeActivity) : FlowCollector<Uri> {
    override suspend fun emit(value: Uri) {
        @Suppress("DEPRECATION")
        val source = activity.intent.getParcelableExtra<Uri>("targetSource")
        MakeResultActivity.launch(activity, source, value, "make", activity.intent.getIntExtra("coinCost", 0))
    }
}
