package com.cynorel

import android.Manifest
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

/**
 * Stand-in for the device's document storage (the provider behind a folder that the system folder
 * picker hands out) under Robolectric: a DocumentsProvider over one folder, whose document ids are
 * file names. [install] registers it and returns the tree URI that the picker would give.
 */
class DocumentsStandIn(private val root: File) : DocumentsProvider() {
    override fun onCreate() = true

    // Listing is not called by the app (it writes documents only).
    override fun queryRoots(projection: Array<out String>?): Cursor = throw UnsupportedOperationException()
    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor = throw UnsupportedOperationException()
    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        throw UnsupportedOperationException()

    override fun isChildDocument(parentDocumentId: String, documentId: String) = parentDocumentId == ROOT

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String =
        displayName.also { File(root, it).createNewFile() }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(root, documentId), ParcelFileDescriptor.parseMode(mode))

    companion object {
        private const val AUTHORITY = "com.android.externalstorage.documents"
        private const val ROOT = "root"

        fun install(context: Context, root: File): Uri {
            val info = ProviderInfo().apply {
                authority = AUTHORITY; exported = true; grantUriPermissions = true
                readPermission = Manifest.permission.MANAGE_DOCUMENTS; writePermission = Manifest.permission.MANAGE_DOCUMENTS
            }
            ShadowContentResolver.registerProviderInternal(AUTHORITY, DocumentsStandIn(root).apply { attachInfo(context, info) })
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT)
        }
    }
}
