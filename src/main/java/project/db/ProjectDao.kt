/*
 * Stores, deletes and reads video projects, image projects and avatars in a Room database through
 * SQLite statements. Every write runs as a suspending call in a writable transaction, and every
 * one-shot read runs read-only with no transaction. Both go through performSuspending on the
 * shared __db. The observe methods instead return Flows that Room re-runs when their table
 * changes. Rows are copied column by column into entity objects, and each entity's id is set after
 * construction. Avatar face points go through one converter instance in both directions: they
 * become text when written and are parsed back when read.
 */
package project.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.db.entity.ImageProjectEntity
import com.cynorel.faceflare.db.entity.VideoProjectEntity
import kotlinx.coroutines.flow.Flow
import project.converter.FaceDetectDataResultTypeConverter
import kotlin.reflect.KClass

/**
 * Implements AvatarRepository over one RoomDatabase. The insert and delete adapters are built once
 * in init and reused by every call, so the class holds no per-call state beyond the statements
 * each method opens and closes.
 */
@Suppress("CAST_NEVER_SUCCEEDS")
public class ProjectDao(
  __db: RoomDatabase,
) : AvatarRepository {
  /**
   * The database every method runs against; it is set from the constructor parameter of the same
   * name in init.
   */
  private val __db: RoomDatabase
  /**
   * Created here, before init runs, and shared by the avatar insert adapter and all avatar reads.
   * Writing and reading face points therefore always go through the same
   * fromFacePoints/toFacePoints pair.
   */
  private val __converters: FaceDetectDataResultTypeConverter = FaceDetectDataResultTypeConverter()

  /**
   * Inserts one video row per entity. It aborts rather than replaces on a key conflict, unlike the
   * avatar adapter.
   */
  private val __insertAdapterOfVideoProjectEntity: EntityInsertAdapter<VideoProjectEntity>

  private val __insertAdapterOfImageProjectEntity: EntityInsertAdapter<ImageProjectEntity>

  /**
   * Inserts avatars with REPLACE semantics. It serves both the single and the list insert.
   */
  private val __insertAdapterOfAvatarEntity: EntityInsertAdapter<AvatarEntity>

  /**
   * The three delete adapters match rows by id alone. Every other field of the passed entity is
   * ignored.
   */
  private val __deleteAdapterOfVideoProjectEntity: EntityDeleteOrUpdateAdapter<VideoProjectEntity>

  private val __deleteAdapterOfImageProjectEntity: EntityDeleteOrUpdateAdapter<ImageProjectEntity>

  private val __deleteAdapterOfAvatarEntity: EntityDeleteOrUpdateAdapter<AvatarEntity>

  /**
   * Only wires up the database and the adapters; no statement is prepared or run until a method is
   * called.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfVideoProjectEntity = object : EntityInsertAdapter<VideoProjectEntity>()
        {
      // OR ABORT makes a conflicting row, such as an id that already exists, fail the statement,
      // and the error reaches the caller. nullif(?, 0) stores NULL in place of an id of 0, so an
      // id of 0 binds NULL while an id of 7 binds 7. If id is the table's integer primary key,
      // SQLite then assigns the key itself.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `VideoProjects` (`createTime`,`updateTime`,`resultVideoPath`,`projectName`,`timeInMilliSec`,`cover`,`ext`,`typ`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))"

      protected override fun bind(statement: SQLiteStatement, entity: VideoProjectEntity) {
        statement.bindLong(1, entity.createTime)
        statement.bindLong(2, entity.updateTime)
        val _tmpResultVideoPath: String? = entity.resultVideoPath
        // The nullable text fields bind SQL NULL rather than an empty string. Reads map NULL back
        // to null, so the round trip keeps the difference.
        if (_tmpResultVideoPath == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpResultVideoPath)
        }
        val _tmpProjectName: String? = entity.projectName
        if (_tmpProjectName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpProjectName)
        }
        statement.bindLong(5, entity.timeInMilliSec)
        val _tmpCover: String? = entity.cover
        if (_tmpCover == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCover)
        }
        val _tmpExt: String? = entity.ext
        if (_tmpExt == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpExt)
        }
        // typ is widened from Int to Long for binding, which is lossless; reads narrow it back
        // with toInt.
        statement.bindLong(8, entity.typ.toLong())
        // This is the ninth placeholder, the one wrapped in nullif. An entity whose id is still 0
        // is therefore inserted as a new row with a database-chosen key.
        statement.bindLong(9, entity.id.toLong())
      }
    }
    this.__insertAdapterOfImageProjectEntity = object :
        EntityInsertAdapter<ImageProjectEntity>() {
      // Same column order and nullif id rule as the video insert, minus timeInMilliSec. Every
      // field here is bound with bindText, with no null branch.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `ImageProjects` (`createTime`,`updateTime`,`resultImagePath`,`projectName`,`cover`,`ext`,`typ`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))"

      protected override fun bind(statement: SQLiteStatement, entity: ImageProjectEntity) {
        statement.bindLong(1, entity.createTime)
        statement.bindLong(2, entity.updateTime)
        statement.bindText(3, entity.resultImagePath)
        statement.bindText(4, entity.projectName)
        statement.bindText(5, entity.cover)
        statement.bindText(6, entity.ext)
        statement.bindLong(7, entity.typ.toLong())
        statement.bindLong(8, entity.id.toLong())
      }
    }
    this.__insertAdapterOfAvatarEntity = object : EntityInsertAdapter<AvatarEntity>() {
      // OR REPLACE means a row that conflicts, for example on the same id, is deleted and the new
      // row is inserted in its place. Inserting an avatar twice with id 5 therefore leaves one
      // row, holding the second call's values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AvatarTab` (`createTime`,`updateTime`,`url`,`avatarPath`,`originalPath`,`facePoints`,`ext`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))"

      protected override fun bind(statement: SQLiteStatement, entity: AvatarEntity) {
        statement.bindLong(1, entity.createTime)
        statement.bindLong(2, entity.updateTime)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.avatarPath)
        statement.bindText(5, entity.originalPath)
        // facePoints is an Array<Float> on the entity but is stored as the text produced by
        // fromFacePoints. The reads rebuild it with toFacePoints from the same converter.
        statement.bindText(6, __converters.fromFacePoints(entity.facePoints))
        val _tmpExt: String? = entity.ext
        if (_tmpExt == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpExt)
        }
        statement.bindLong(8, entity.id.toLong())
      }
    }
    this.__deleteAdapterOfVideoProjectEntity = object :
        EntityDeleteOrUpdateAdapter<VideoProjectEntity>() {
      // Binds only the entity's id. Deleting an entity whose id matches no row changes nothing and
      // raises no error.
      protected override fun createQuery(): String = "DELETE FROM `VideoProjects` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: VideoProjectEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__deleteAdapterOfImageProjectEntity = object :
        EntityDeleteOrUpdateAdapter<ImageProjectEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `ImageProjects` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ImageProjectEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__deleteAdapterOfAvatarEntity = object : EntityDeleteOrUpdateAdapter<AvatarEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `AvatarTab` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AvatarEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * performSuspending(__db, false, true) runs the insert on a writable connection inside a
   * transaction. An abort from the OR ABORT conflict rule is thrown out of this suspend call.
   */
  public override suspend fun insertVideoProject(project: VideoProjectEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVideoProjectEntity.insert(_connection, project)
  }

  /**
   * Same transaction and abort rule as the video insert, against the image table.
   */
  public override suspend fun insertImageProject(project: ImageProjectEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImageProjectEntity.insert(_connection, project)
  }

  /**
   * Never fails on a duplicate key, because the adapter replaces the conflicting row instead.
   */
  public override suspend fun insertAvatar(avatar: AvatarEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAvatarEntity.insert(_connection, avatar)
  }

  /**
   * All avatars in the list are inserted inside one transaction. An empty list runs no insert, and
   * a later duplicate in the list replaces an earlier one under the REPLACE rule.
   */
  public override suspend fun insertAvatars(avatars: List<AvatarEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAvatarEntity.insert(_connection, avatars)
  }

  /**
   * The delete adapter's handle runs the id-based DELETE for this one entity inside a write
   * transaction.
   */
  public override suspend fun deleteVideoProject(project: VideoProjectEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfVideoProjectEntity.handle(_connection, project)
  }

  public override suspend fun deleteImageProject(project: ImageProjectEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfImageProjectEntity.handle(_connection, project)
  }

  /**
   * Removes the avatar row by id only. Its stored paths are not looked at.
   */
  public override suspend fun deleteAvatar(avatar: AvatarEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAvatarEntity.handle(_connection, avatar)
  }

  /**
   * Removes every video row whose resultVideoPath equals the given path, so duplicates all go
   * together. Rows whose path is NULL never match, since NULL = ? is never true in SQL.
   */
  public override suspend fun deleteVideoProjectByResultPath(path: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE from VideoProjects WHERE resultVideoPath=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, path)
      // A single step executes the DELETE; there are no rows to read back. The use block closes
      // the statement even if the step throws.
      _stmt.step()
    }
  }

  /**
   * Same as the video delete by path, matching resultImagePath in the image table.
   */
  public override suspend fun deleteImageProjectByResultPath(path: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE from ImageProjects WHERE resultImagePath=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, path)
      _stmt.step()
    }
  }

  /**
   * Returns a Flow that emits the whole table, most recently updated first. It emits again
   * whenever Room sees the VideoProjects table change. An empty table emits an empty list, not
   * null.
   */
  public override fun observeVideoProjects(): Flow<List<VideoProjectEntity>> {
    val _sql: String = "SELECT * FROM VideoProjects ORDER by updateTime DESC"
    // The table name array is what ties re-emission to writes. A write to another table does not
    // trigger this query.
    return createFlow(__db, false, arrayOf("VideoProjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, not position, because SELECT * follows the table's own column
        // order. A missing column makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfResultVideoPath: Int = getColumnIndexOrThrow(_stmt, "resultVideoPath")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "projectName")
        val _columnIndexOfTimeInMilliSec: Int = getColumnIndexOrThrow(_stmt, "timeInMilliSec")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfTyp: Int = getColumnIndexOrThrow(_stmt, "typ")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<VideoProjectEntity> = mutableListOf()
        // Each step moves to the next row until none remain. If no row comes back, the loop never
        // runs and the empty list is returned.
        while (_stmt.step()) {
          val _item: VideoProjectEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpResultVideoPath: String?
          if (_stmt.isNull(_columnIndexOfResultVideoPath)) {
            _tmpResultVideoPath = null
          } else {
            _tmpResultVideoPath = _stmt.getText(_columnIndexOfResultVideoPath)
          }
          val _tmpProjectName: String?
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName)
          }
          val _tmpTimeInMilliSec: Long
          _tmpTimeInMilliSec = _stmt.getLong(_columnIndexOfTimeInMilliSec)
          val _tmpCover: String?
          if (_stmt.isNull(_columnIndexOfCover)) {
            _tmpCover = null
          } else {
            _tmpCover = _stmt.getText(_columnIndexOfCover)
          }
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          val _tmpTyp: Int
          // The stored value is read as Long and narrowed with toInt, which keeps only the low 32
          // bits.
          _tmpTyp = _stmt.getLong(_columnIndexOfTyp).toInt()
          // The constructor takes no id, so the stored key is assigned on the next lines. Without
          // that assignment the item would keep the entity's own default id, and the id-based
          // delete adapters would then bind that default instead.
          _item = VideoProjectEntity(_tmpCreateTime,_tmpUpdateTime,_tmpResultVideoPath,_tmpProjectName,_tmpTimeInMilliSec,_tmpCover,_tmpExt,_tmpTyp)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement whether the loop finishes or a column lookup throws.
        _stmt.close()
      }
    }
  }

  public override fun observeImageProjects(): Flow<List<ImageProjectEntity>> {
    val _sql: String = "SELECT * FROM ImageProjects ORDER by updateTime DESC"
    // Observes the image table the same way as the video Flow: newest update first, re-emitted on
    // changes to ImageProjects.
    return createFlow(__db, false, arrayOf("ImageProjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfResultImagePath: Int = getColumnIndexOrThrow(_stmt, "resultImagePath")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "projectName")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfTyp: Int = getColumnIndexOrThrow(_stmt, "typ")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<ImageProjectEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImageProjectEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpResultImagePath: String
          // The image columns are read straight with getText, with no isNull branch as in the
          // video reads.
          _tmpResultImagePath = _stmt.getText(_columnIndexOfResultImagePath)
          val _tmpProjectName: String
          _tmpProjectName = _stmt.getText(_columnIndexOfProjectName)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpTyp: Int
          _tmpTyp = _stmt.getLong(_columnIndexOfTyp).toInt()
          _item = ImageProjectEntity(_tmpCreateTime,_tmpUpdateTime,_tmpResultImagePath,_tmpProjectName,_tmpCover,_tmpExt,_tmpTyp)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read in ascending updateTime order, oldest first, which is the reverse of
   * observeVideoProjects. performSuspending(__db, true, false) marks it read-only with no
   * transaction.
   */
  public override suspend fun getAllVideoProjects(): List<VideoProjectEntity> {
    val _sql: String = "SELECT * FROM VideoProjects ORDER by updateTime"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfResultVideoPath: Int = getColumnIndexOrThrow(_stmt, "resultVideoPath")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "projectName")
        val _columnIndexOfTimeInMilliSec: Int = getColumnIndexOrThrow(_stmt, "timeInMilliSec")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfTyp: Int = getColumnIndexOrThrow(_stmt, "typ")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<VideoProjectEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoProjectEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpResultVideoPath: String?
          if (_stmt.isNull(_columnIndexOfResultVideoPath)) {
            _tmpResultVideoPath = null
          } else {
            _tmpResultVideoPath = _stmt.getText(_columnIndexOfResultVideoPath)
          }
          val _tmpProjectName: String?
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = _stmt.getText(_columnIndexOfProjectName)
          }
          val _tmpTimeInMilliSec: Long
          _tmpTimeInMilliSec = _stmt.getLong(_columnIndexOfTimeInMilliSec)
          val _tmpCover: String?
          if (_stmt.isNull(_columnIndexOfCover)) {
            _tmpCover = null
          } else {
            _tmpCover = _stmt.getText(_columnIndexOfCover)
          }
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          val _tmpTyp: Int
          _tmpTyp = _stmt.getLong(_columnIndexOfTyp).toInt()
          _item = VideoProjectEntity(_tmpCreateTime,_tmpUpdateTime,_tmpResultVideoPath,_tmpProjectName,_tmpTimeInMilliSec,_tmpCover,_tmpExt,_tmpTyp)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, oldest-first read of the image table; the row mapping matches observeImageProjects.
   */
  public override suspend fun getAllImageProjects(): List<ImageProjectEntity> {
    val _sql: String = "SELECT * FROM ImageProjects ORDER by updateTime"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfResultImagePath: Int = getColumnIndexOrThrow(_stmt, "resultImagePath")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "projectName")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfTyp: Int = getColumnIndexOrThrow(_stmt, "typ")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<ImageProjectEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImageProjectEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpResultImagePath: String
          _tmpResultImagePath = _stmt.getText(_columnIndexOfResultImagePath)
          val _tmpProjectName: String
          _tmpProjectName = _stmt.getText(_columnIndexOfProjectName)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpTyp: Int
          _tmpTyp = _stmt.getLong(_columnIndexOfTyp).toInt()
          _item = ImageProjectEntity(_tmpCreateTime,_tmpUpdateTime,_tmpResultImagePath,_tmpProjectName,_tmpCover,_tmpExt,_tmpTyp)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the avatar with this id, or null when no row has it.
   */
  public override suspend fun getAvatarById(id: Int): AvatarEntity? {
    val _sql: String = "SELECT * FROM AvatarTab WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the Int id widened to Long; the SQL has no LIMIT.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatarPath")
        val _columnIndexOfOriginalPath: Int = getColumnIndexOrThrow(_stmt, "originalPath")
        val _columnIndexOfFacePoints: Int = getColumnIndexOrThrow(_stmt, "facePoints")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: AvatarEntity?
        if (_stmt.step()) {
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpAvatarPath: String
          _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpOriginalPath: String
          _tmpOriginalPath = _stmt.getText(_columnIndexOfOriginalPath)
          val _tmpFacePoints: Array<Float>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFacePoints)
          // Rebuilds the Array<Float> from the stored text via the same converter that wrote it.
          _tmpFacePoints = __converters.toFacePoints(_tmp)
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          _result = AvatarEntity(_tmpCreateTime,_tmpUpdateTime,_tmpUrl,_tmpAvatarPath,_tmpOriginalPath,_tmpFacePoints,_tmpExt)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _result.id = _tmpId
        } else {
          // No row for the id gives null here rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAvatarByPath(path: String): AvatarEntity? {
    // Finds an avatar whose avatarPath or originalPath equals the path. The query has no ORDER BY,
    // so if different rows match in different columns, the SQL does not fix which one LIMIT 1
    // returns.
    val _sql: String = "SELECT * FROM AvatarTab WHERE avatarPath = ? OR originalPath = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        // The same path is bound to both placeholders, one for each column compared.
        _argIndex = 2
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatarPath")
        val _columnIndexOfOriginalPath: Int = getColumnIndexOrThrow(_stmt, "originalPath")
        val _columnIndexOfFacePoints: Int = getColumnIndexOrThrow(_stmt, "facePoints")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: AvatarEntity?
        if (_stmt.step()) {
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpAvatarPath: String
          _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpOriginalPath: String
          _tmpOriginalPath = _stmt.getText(_columnIndexOfOriginalPath)
          val _tmpFacePoints: Array<Float>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFacePoints)
          _tmpFacePoints = __converters.toFacePoints(_tmp)
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          _result = AvatarEntity(_tmpCreateTime,_tmpUpdateTime,_tmpUrl,_tmpAvatarPath,_tmpOriginalPath,_tmpFacePoints,_tmpExt)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _result.id = _tmpId
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getAvatarByPath but matches avatarPath only, so a path that appears only as an
   * originalPath gives null.
   */
  public override suspend fun getAvatarByAvatarPath(path: String): AvatarEntity? {
    val _sql: String = "SELECT * FROM AvatarTab WHERE avatarPath = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatarPath")
        val _columnIndexOfOriginalPath: Int = getColumnIndexOrThrow(_stmt, "originalPath")
        val _columnIndexOfFacePoints: Int = getColumnIndexOrThrow(_stmt, "facePoints")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: AvatarEntity?
        if (_stmt.step()) {
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpAvatarPath: String
          _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpOriginalPath: String
          _tmpOriginalPath = _stmt.getText(_columnIndexOfOriginalPath)
          val _tmpFacePoints: Array<Float>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFacePoints)
          _tmpFacePoints = __converters.toFacePoints(_tmp)
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          _result = AvatarEntity(_tmpCreateTime,_tmpUpdateTime,_tmpUrl,_tmpAvatarPath,_tmpOriginalPath,_tmpFacePoints,_tmpExt)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _result.id = _tmpId
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every avatar, newest creation first; an empty table gives an empty list.
   */
  public override suspend fun getAvatarsByCreateTimeDesc(): List<AvatarEntity> {
    val _sql: String = "SELECT * FROM AvatarTab ORDER BY createTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatarPath")
        val _columnIndexOfOriginalPath: Int = getColumnIndexOrThrow(_stmt, "originalPath")
        val _columnIndexOfFacePoints: Int = getColumnIndexOrThrow(_stmt, "facePoints")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<AvatarEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AvatarEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpAvatarPath: String
          _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpOriginalPath: String
          _tmpOriginalPath = _stmt.getText(_columnIndexOfOriginalPath)
          val _tmpFacePoints: Array<Float>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFacePoints)
          _tmpFacePoints = __converters.toFacePoints(_tmp)
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          _item = AvatarEntity(_tmpCreateTime,_tmpUpdateTime,_tmpUrl,_tmpAvatarPath,_tmpOriginalPath,_tmpFacePoints,_tmpExt)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most 10 avatars, ordered by last update with the newest first. A table of 3 rows
   * gives 3, and a table of 25 gives the 10 most recently updated.
   */
  public override suspend fun getLatestAvatars(): List<AvatarEntity> {
    val _sql: String =
        "SELECT * FROM AvatarTab ORDER BY updateTime DESC LIMIT 10"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatarPath")
        val _columnIndexOfOriginalPath: Int = getColumnIndexOrThrow(_stmt, "originalPath")
        val _columnIndexOfFacePoints: Int = getColumnIndexOrThrow(_stmt, "facePoints")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<AvatarEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AvatarEntity
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpAvatarPath: String
          _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpOriginalPath: String
          _tmpOriginalPath = _stmt.getText(_columnIndexOfOriginalPath)
          val _tmpFacePoints: Array<Float>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFacePoints)
          _tmpFacePoints = __converters.toFacePoints(_tmp)
          val _tmpExt: String?
          if (_stmt.isNull(_columnIndexOfExt)) {
            _tmpExt = null
          } else {
            _tmpExt = _stmt.getText(_columnIndexOfExt)
          }
          _item = AvatarEntity(_tmpCreateTime,_tmpUpdateTime,_tmpUrl,_tmpAvatarPath,_tmpOriginalPath,_tmpFacePoints,_tmpExt)
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          _item.id = _tmpId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Always returns an empty list. The one converter this class uses is built by the class itself
     * in its field initializer rather than passed in.
     */
    public fun getDependencies(): List<KClass<*>> = emptyList()
  }
}
