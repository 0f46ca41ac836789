/*
 * Reads image or video entries from the Android MediaStore through the app's ContentResolver, on
 * the IO dispatcher. queryBuckets counts rows per bucket and puts a synthetic "__ALL__" bucket
 * first; queryPage treats that id as "no bucket filter". queryPage returns items newest first. It
 * sorts by DATE_TAKEN in milliseconds, falls back to DATE_ADDED scaled to milliseconds, and breaks
 * ties on _ID. Callers pass each PageResult.nextToken into the next queryPage call. On O and later
 * the token holds an offset; below O it holds the last row's sort value and id; a null token means
 * there is no further page.
 */
package com.cynorel.faceflare.gallery.data

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.cynorel.faceflare.gallery.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Bucket
import model.MediaItem

/** 负责从系统媒体库读取图片/视频。 */
class GalleryRepository(private val context: Context) {

    /** 分页结果（items + 下一页 token） */
    data class PageResult(
        val items: List<MediaItem>,
        val nextToken: PageToken?
    )

    /** 扫描文件夹及其数量，按名称排序，首项为“全部” */
    suspend fun queryBuckets(type: MediaType): List<Bucket> = withContext(Dispatchers.IO) {
        val projection = arrayOf(
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        )
        val baseUri = baseUriFor(type)
        val sort = "${MediaStore.MediaColumns.BUCKET_DISPLAY_NAME} ASC"

        /**
         * The cursor is sorted by BUCKET_DISPLAY_NAME ascending, and this LinkedHashMap keeps
         * insertion order, so the buckets come out in name order with no separate sort. Each
         * bucket sits where its first row appeared.
         */
        val counter = linkedMapOf<String, Bucket>() // key=bucketId
        context.contentResolver.query(baseUri, projection, null, null, sort)?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)
            val nameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
            while (c.moveToNext()) {
                // Rows without a bucket id are skipped, so they count toward neither a bucket nor
                // the "全部" total.
                val id = c.getString(idCol) ?: continue
                val name = c.getString(nameCol) ?: ""
                val old = counter[id]
                if (old == null) {
                    counter[id] = Bucket(id, name, 1L)
                } else {
                    // Later rows change only the count, so a bucket keeps the name from its first
                    // row, or "" when that name was null. Example: rows A, A, B give A=2 and B=1.
                    counter[id] = old.copy(count = old.count + 1)
                }
            }
        }
        /**
         * The total is the sum of the per-bucket counts, e.g. A=2 and B=1 give 3, rather than a
         * separate count query.
         */
        val all = counter.values.sumOf { it.count }
        /**
         * The "__ALL__" id must match the check in queryPage, which reads it as "every bucket".
         */
        val bucketAll = Bucket(
            id = "__ALL__",
            name = "全部",
            count = all
        )
        listOf(bucketAll) + counter.values
    }

    /** 分页查询，降序按时间、ID */
    suspend fun queryPage(
        type: MediaType,
        bucketId: String?,
        pageSize: Int,
        pageToken: PageToken?
    ): PageResult = withContext(Dispatchers.IO) {
        val isImage = type == MediaType.Image
        val baseUri = baseUriFor(type)

        val projection = if (isImage) {
            arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_TAKEN
            )
        } else {
            arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DURATION
            )
        }

        // 选择谓词
        val selectionParts = mutableListOf<String>()
        val selectionArgs = mutableListOf<String>()
        // A null, blank or "__ALL__" bucket id adds no predicate, so the page spans every bucket
        // of the requested type.
        if (!bucketId.isNullOrBlank() && bucketId != "__ALL__") {
            selectionParts += "${MediaStore.MediaColumns.BUCKET_ID} = ?"
            selectionArgs += bucketId
        }

        // 主排序列：图片 DATE_TAKEN；视频 Q+ DATETAKEN，旧版 DATE_ADDED
        val sortCol = when {
            // Images sort by DATE_TAKEN on every version. Videos use DATE_TAKEN only from Q; below
            // Q the column is DATE_ADDED, which the expression below always scales to
            // milliseconds.
            isImage -> MediaStore.MediaColumns.DATE_TAKEN
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Video.Media.DATE_TAKEN
            else -> MediaStore.Video.Media.DATE_ADDED
        }
        // Rows whose sort column is not positive (or is null, since NULL > 0 is not true) fall
        // back to DATE_ADDED seconds scaled to milliseconds, so both share one unit. For example,
        // DATE_ADDED 1700000000 becomes 1700000000000. When the sort column is DATE_ADDED itself,
        // it is always scaled.
        val mainSortExpr = if (sortCol == MediaStore.Video.Media.DATE_ADDED) "(${MediaStore.Video.Media.DATE_ADDED}) * 1000"
            else "CASE WHEN $sortCol > 0 THEN $sortCol ELSE (${MediaStore.Video.Media.DATE_ADDED}) * 1000 END"

        // OFFSET 的基底（需要累加到 token）
        val baseOffset = (pageToken as? PageToken.OffsetPageToken)?.offset ?: 0

        // Keyset 游标（仅 pre-O 使用）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The keyset filter is built only below O. On O and later a keyset token is ignored,
            // and baseOffset drives paging; it is 0 unless the token is an OffsetPageToken.
            val keyset = pageToken as? PageToken.KeysetPageToken
            val lastSort = keyset?.lastSortValue
            val lastId = keyset?.lastId
            if (lastSort != null && lastId != null) {
                // Matches the "sort DESC, _ID DESC" order: the next page holds rows with a smaller
                // sort value, or an equal value and a smaller _ID, so rows with tied times are
                // neither repeated nor skipped. CAST makes the string argument compare as a
                // number. Example: last row sort 1700000000000, id 42 gives rows below that value,
                // or equal to it with id under 42.
                selectionParts += "($mainSortExpr < CAST(? AS INTEGER) OR ($mainSortExpr = CAST(? AS INTEGER) AND ${MediaStore.MediaColumns._ID} < ?))"
                // The sort value is bound twice because mainSortExpr appears twice in the
                // predicate, and the arguments must follow the order of the placeholders.
                selectionArgs += lastSort.toString()
                selectionArgs += lastSort.toString()
                selectionArgs += lastId.toString()
            }
        }

        // Empty lists become null so that the query runs without a selection or arguments.
        val selection = if (selectionParts.isEmpty()) null else selectionParts.joinToString(" AND ")
        val selArgs = if (selectionArgs.isEmpty()) null else selectionArgs.toTypedArray()

        val items = mutableListOf<MediaItem>()
        // These hold the values of the most recent row read; only the keyset token below uses
        // them.
        var nextKeyId: Long? = null
        var nextKeySort: Long? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // O+：用 Bundle 传入排序、LIMIT、OFFSET 与选择谓词
            val qArgs = Bundle().apply {
                putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    "$mainSortExpr DESC, ${MediaStore.MediaColumns._ID} DESC"
                )
                // LIMIT caps the page size. OFFSET is set only when it is positive, so the first
                // page goes without it.
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                if (baseOffset > 0) putInt(ContentResolver.QUERY_ARG_OFFSET, baseOffset)
                if (selection != null) putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                if (selArgs != null) putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selArgs)
            }
            // This Bundle overload takes no selection or order strings, so they travel under the
            // QUERY_ARG_SQL_* keys set above.
            context.contentResolver.query(baseUri, projection, qArgs, null)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val nameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val bucketIdCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)
                val bucketNameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
                val mimeCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val dateAddCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                // For videos, DATE_TAKEN is read only from Q, matching the choice of sortCol.
                // Below Q a video's sortVal therefore comes from DATE_ADDED, just as in the SQL
                // expression.
                val dateTakenCol = if (isImage || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN) else null
                val durationCol = if (isImage) null else c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)

                while (c.moveToNext()) {
                    val id = c.getLong(idCol)
                    // Item URIs are built on EXTERNAL_CONTENT_URI with the row id, whatever base
                    // URI the query used.
                    val uri = ContentUris.withAppendedId(
                        if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    // The isNull checks keep missing values as null in MediaItem instead of
                    // whatever default the getter would return.
                    val displayName = if (!c.isNull(nameCol)) c.getString(nameCol) else null
                    val bId = if (!c.isNull(bucketIdCol)) c.getString(bucketIdCol) else null
                    val bName = if (!c.isNull(bucketNameCol)) c.getString(bucketNameCol) else null
                    val mime = if (!c.isNull(mimeCol)) c.getString(mimeCol) else null
                    val dateAdd = if (!c.isNull(dateAddCol)) c.getLong(dateAddCol) else null
                    val dateTaken = if (dateTakenCol != null && !c.isNull(dateTakenCol)) c.getLong(dateTakenCol) else null
                    // Mirrors mainSortExpr in Kotlin: a null or non-positive DATE_TAKEN falls back
                    // to DATE_ADDED*1000, and a missing DATE_ADDED gives 0.
                    val sortVal = if (dateTaken != null && dateTaken > 0) dateTaken else {
                        // 无拍摄时间时用 DATE_ADDED*1000 近似
                        (dateAdd ?: 0L) * 1000L
                    }
                    val duration = if (!isImage && durationCol != null && !c.isNull(durationCol)) c.getLong(durationCol) else null

                    items += MediaItem(
                        contentUri = uri,
                        displayName = displayName,
                        bucketId = bId,
                        bucketName = bName,
                        mimeType = mime,
                        durationMs = duration,
                        dateAddedSec = dateAdd
                    )

                    // These are overwritten on every row, so after the loop they hold the page's
                    // last, oldest row.
                    nextKeyId = id
                    nextKeySort = sortVal
                }
            }
        } else {
            // pre-O：无 QUERY_ARG_*，用 Keyset
            val order = "$mainSortExpr DESC, ${MediaStore.MediaColumns._ID} DESC"
            // Below O the query has no LIMIT. The keyset predicate supplies the starting point,
            // and the loop stops reading once pageSize items are collected.
            context.contentResolver.query(baseUri, projection, selection, selArgs, order)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val nameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val bucketIdCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)
                val bucketNameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
                val mimeCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val dateAddCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                // Below O the video sort column is DATE_ADDED, so DATE_TAKEN is read only for
                // images.
                val dateTakenCol = if (isImage) c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN) else null
                val durationCol = if (isImage) null else c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)

                // The size check runs after each moveToNext, so at most pageSize items are added
                // to the page.
                while (c.moveToNext() && items.size < pageSize) {
                    val id = c.getLong(idCol)
                    val uri = ContentUris.withAppendedId(
                        if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    val displayName = if (!c.isNull(nameCol)) c.getString(nameCol) else null
                    val bId = if (!c.isNull(bucketIdCol)) c.getString(bucketIdCol) else null
                    val bName = if (!c.isNull(bucketNameCol)) c.getString(bucketNameCol) else null
                    val mime = if (!c.isNull(mimeCol)) c.getString(mimeCol) else null
                    val dateAdd = if (!c.isNull(dateAddCol)) c.getLong(dateAddCol) else null
                    val dateTaken = if (dateTakenCol != null && !c.isNull(dateTakenCol)) c.getLong(dateTakenCol) else null
                    // Uses the same fallback as the SQL expression. The value saved in the keyset
                    // token therefore equals this row's mainSortExpr when the next call compares
                    // against it.
                    val sortVal = if (dateTaken != null && dateTaken > 0) dateTaken else (dateAdd ?: 0L) * 1000L
                    val duration = if (!isImage && durationCol != null && !c.isNull(durationCol)) c.getLong(durationCol) else null

                    items += MediaItem(
                        contentUri = uri,
                        displayName = displayName,
                        bucketId = bId,
                        bucketName = bName,
                        mimeType = mime,
                        durationMs = duration,
                        dateAddedSec = dateAdd
                    )

                    nextKeyId = id
                    nextKeySort = sortVal
                }
            }
        }

        // A full page signals that more rows may exist. When the total is an exact multiple of
        // pageSize, the next call returns an empty page and a null token. Example: 100 items at
        // pageSize 50 read offsets 0 and 50, and offset 100 yields nothing.
        val hasMore = items.size >= pageSize
        val nextToken: PageToken? = when {
            !hasMore -> null
            // The next offset adds this page's item count to the incoming offset, e.g. offset 50
            // plus 50 items gives 100.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // 给 OFFSET 使用
                PageToken.OffsetPageToken(offset = baseOffset + items.size)
            }
            else -> {
                // pre-O 使用 Keyset
                PageToken.KeysetPageToken(
                    lastSortValue = nextKeySort,
                    lastId = nextKeyId
                )
            }
        }
        // nextToken is null whenever fewer than pageSize items came back.
        PageResult(items, nextToken)
    }

    private fun baseUriFor(type: MediaType): Uri {
        val isImage = type == MediaType.Image
        // From Q the external volume URI comes from getContentUri(VOLUME_EXTERNAL); earlier
        // versions use the fixed EXTERNAL_CONTENT_URI constants.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isImage) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            else MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
    }
}
