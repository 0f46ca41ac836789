// STAND-IN for the device's media library (MediaStore, authority "media") under Robolectric, which has
// none: a ContentProvider backed by a folder. Every image/video file under [root] is a row (its folder
// is its bucket, file times give date_added/date_taken); queries run the caller's SQL selection, sort
// order, limit and offset on an in-memory SQLite table of those rows; openFile hands out the file;
// insert adds an empty file for the caller to write.
// Registered by the tests and the start command (RunApp) through HostServices.install.
package com.cynorel

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

class MediaStoreStandIn : ContentProvider() {
    companion object {
        /** The folder that plays the device's shared storage. */
        @Volatile var root: File = File("../shared/faces")
    }

    override fun onCreate() = true

    private fun table(): SQLiteDatabase {
        val db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT," +
                " mime_type TEXT, date_added INTEGER, datetaken INTEGER, duration INTEGER, _data TEXT, is_video INTEGER)",
        )
        root.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEachIndexed { i, f ->
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension.lowercase()) ?: return@forEachIndexed
            if (!mime.startsWith("image/") && !mime.startsWith("video/")) return@forEachIndexed
            val folder = f.absoluteFile.parentFile!!
            db.insert("files", null, ContentValues().apply {
                put("_id", i + 1L)
                put("_display_name", f.name)
                put("bucket_id", folder.canonicalPath.lowercase().hashCode().toString())
                put("bucket_display_name", folder.name)
                put("mime_type", mime)
                put("date_added", f.lastModified() / 1000)
                put("datetaken", f.lastModified())
                put("_data", f.absolutePath)
                put("is_video", if (mime.startsWith("video/")) 1 else 0)
            })
        }
        return db
    }

    /** content://media/external/{images|video}/media[/id] → rows of that kind (and id). */
    private fun where(uri: Uri, selection: String?): String {
        val seg = uri.pathSegments
        val kind = "is_video = " + if (seg.getOrNull(1) == "video") 1 else 0
        val id = if (seg.size >= 4) " AND _id = " + ContentUris.parseId(uri) else ""
        return "$kind$id" + if (selection.isNullOrBlank()) "" else " AND ($selection)"
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle()
        val limit = if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            args.getInt(ContentResolver.QUERY_ARG_LIMIT).toString() +
                " OFFSET " + args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0)
        } else null
        return table().query(
            "files", projection, where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
            args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit,
        )
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        table().query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder)

    private fun fileOf(uri: Uri): File =
        query(uri, arrayOf("_data"), null, null, null).use { c ->
            if (!c.moveToFirst()) throw FileNotFoundException(uri.toString())
            File(c.getString(0))
        }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /** A new item is an empty file [root]/RELATIVE_PATH/DISPLAY_NAME, written through openFile. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val dir = File(root, values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "").apply { mkdirs() }
        val file = File(dir, values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null).apply { createNewFile() }
        return query(uri, arrayOf("_id"), "_data = ?", arrayOf(file.absolutePath), null)
            .use { if (it.moveToFirst()) ContentUris.withAppendedId(uri, it.getLong(0)) else null }
    }
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
