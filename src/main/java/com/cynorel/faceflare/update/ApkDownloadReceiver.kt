/*
 * Listens for finished DownloadManager downloads and passes each valid download id, with the
 * application context, to ApkDownloadInstaller.
 */
package com.cynorel.faceflare.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import update.ApkDownloadInstaller

class ApkDownloadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // A missing extra gives the -1 default, so only positive ids are passed on.
        if (id > 0) ApkDownloadInstaller.onDownloadComplete(context.applicationContext, id)
    }
}
