/*
 * Keeps one user-chosen document tree as the save folder. Its URI string is stored in
 * PreferenceHelper, and a persistable read/write grant for it is held through the ContentResolver.
 * saveUri and clear keep the stored string and the held grant in step, and saveUri releases the
 * old grant when the folder changes. copyToSavedFolder checks that the grant is still held before
 * writing into the tree.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File

object SaveLocationStore {

    /**
     * The picker must have granted both read and write, otherwise taking the grant throws and
     * saveUri returns false.
     */
    private const val PERMISSION_FLAGS =
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    fun getSavedUri(context: Context): Uri? {
        val uriString = PreferenceHelper.getSaveFolderUri(context) ?: return null
        // A stored string that cannot be parsed is treated as no saved folder.
        return runCatching { Uri.parse(uriString) }.getOrNull()
    }

    fun saveUri(context: Context, uri: Uri): Boolean {
        return try {
            // The new grant is taken before the old one is released. If taking it throws, the old
            // grant and the stored string stay as they were.
            val previousUri = getSavedUri(context)
            context.contentResolver.takePersistableUriPermission(uri, PERMISSION_FLAGS)
            // Picking the same folder again keeps its grant, because releasing it here would undo
            // the grant just taken.
            if (previousUri != null && previousUri != uri) {
                runCatching {
                    context.contentResolver.releasePersistableUriPermission(previousUri, PERMISSION_FLAGS)
                }
            }
            PreferenceHelper.setSaveFolderUri(context, uri.toString())
            true
        } catch (_: Exception) {
            false
        }
    }

    fun clear(context: Context) {
        val savedUri = getSavedUri(context)
        if (savedUri != null) {
            // A failed release is ignored, so the preference is still cleared even when the grant
            // is already gone.
            runCatching {
                context.contentResolver.releasePersistableUriPermission(savedUri, PERMISSION_FLAGS)
            }
        }
        PreferenceHelper.clearSaveFolderUri(context)
    }

    fun hasWritePermission(context: Context, uri: Uri): Boolean {
        // This checks the grants actually held, so a stored URI whose grant is gone counts as
        // unwritable.
        return context.contentResolver.persistedUriPermissions.any {
            it.isWritePermission && it.uri == uri
        }
    }

    /**
     * Copies [file] as a new document of type [mime] into the saved folder when one is set and its
     * write grant is still held; null when there is none or the copy fails.
     */
    fun copyToSavedFolder(context: Context, file: File, mime: String): Uri? {
        val tree = getSavedUri(context)?.takeIf { hasWritePermission(context, it) } ?: return null
        val resolver = context.contentResolver
        val doc = runCatching {
            // A tree URI names the tree itself, so it is first turned into the document URI of the
            // tree's root, which createDocument needs as the parent.
            val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
            // The provider may change the name to avoid a clash, so the returned URI identifies
            // the copy, not file.name.
            DocumentsContract.createDocument(resolver, folder, mime, file.name)
        }.getOrNull() ?: return null
        return runCatching {
            resolver.openOutputStream(doc)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            doc
        }.getOrElse {
            // If the copy fails, the partly written document is deleted so no broken file stays in
            // the folder, and a failed delete is ignored.
            runCatching { DocumentsContract.deleteDocument(resolver, doc) }
            null
        }
    }

    fun getDisplayNameFromUri(context: Context, uri: Uri): String? {
        return try {
            val docId = DocumentsContract.getTreeDocumentId(uri)
            val docUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId)
            // A non-tree URI makes getTreeDocumentId throw, which returns null. Without a display
            // name, the document id is used instead: "primary:DCIM/Camera" gives "DCIM/Camera",
            // and the part after the last '/' gives "Camera".
            context.contentResolver.query(
                docUri,
                arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME),
                null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }?.takeIf { it.isNotBlank() }
                ?: docId.substringAfter(':', docId).substringAfterLast('/').takeIf { it.isNotBlank() }
        } catch (_: Exception) { null }
    }
}
