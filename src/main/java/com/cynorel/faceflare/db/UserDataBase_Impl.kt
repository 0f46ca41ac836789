/*
 * Implements UserDataBase on top of Room. It supplies the DAO and names the three tables
 * VideoProjects, ImageProjects and AvatarTab for clearing and for invalidation tracking. It also
 * builds the open delegate that creates, drops and validates those tables. When Room opens the
 * database, the delegate creates the tables on a fresh file, drops FTS sync triggers before
 * migrations, starts invalidation tracking on open, and compares each table's live schema with the
 * expected one. The table names recur in clearAllTables, createInvalidationTracker,
 * createAllTables, dropAllTables and onValidateSchema, and every one of these places must change
 * together.
 */
package com.cynorel.faceflare.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import project.db.AvatarRepository
import project.db.ProjectDao
import kotlin.reflect.KClass

class UserDataBase_Impl : UserDataBase() {

  /**
   * The DAO is built once, on the first getUserDao call, as a ProjectDao bound to this database
   * and exposed as AvatarRepository.
   */
  private val _userDao : Lazy<AvatarRepository> = lazy {
    ProjectDao(this)
  }

  override fun getUserDao(): AvatarRepository = _userDao.value

  /**
   * No auto-migration specs are declared, and createAutoMigrations below returns an empty list, so
   * no migrations come from this class.
   */
  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = linkedSetOf()

  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
      val _result: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
      // Maps AvatarRepository to the type converter classes that the ProjectDao companion reports.
      _result.put(AvatarRepository::class, ProjectDao.Companion.getDependencies())
      return _result
    }

  override fun clearAllTables() {
    // Passing false tells Room the tables have no foreign keys, which matches the empty
    // foreign-key sets checked in onValidateSchema.
    super.performClear(false, "VideoProjects", "ImageProjects", "AvatarTab")
  }

  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> = mutableListOf()

  override fun createInvalidationTracker(): InvalidationTracker {
    // There are no FTS shadow tables and no views, so both maps stay empty and the tracker watches
    // the three tables by name.
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this,
        shadowTablesMap, viewTables,
        "VideoProjects",
        "ImageProjects", "AvatarTab")
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // Passes schema version 2 and two hashes. The first hash is the same value that
    // createAllTables writes into room_master_table, and Room compares that stored value when it
    // opens an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "66395fbeee8dbb1dd7cbae3f7cdeac88", "d697dab92b2f2c13fbe5cf9f1177dd57") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // In VideoProjects, resultVideoPath, projectName, cover and ext may be null, and id is an
        // autoincrement primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `VideoProjects` (`createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `resultVideoPath` TEXT, `projectName` TEXT, `timeInMilliSec` INTEGER NOT NULL, `cover` TEXT, `ext` TEXT, `typ` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Unlike VideoProjects, every text column here is NOT NULL, and there is no timeInMilliSec
        // column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ImageProjects` (`createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `resultImagePath` TEXT NOT NULL, `projectName` TEXT NOT NULL, `cover` TEXT NOT NULL, `ext` TEXT NOT NULL, `typ` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // In AvatarTab, ext is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AvatarTab` (`createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `url` TEXT NOT NULL, `avatarPath` TEXT NOT NULL, `originalPath` TEXT NOT NULL, `facePoints` TEXT NOT NULL, `ext` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, so recreating the tables overwrites
        // the stored hash instead of adding another row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66395fbeee8dbb1dd7cbae3f7cdeac88')")
      }

      // Drops only the three entity tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `VideoProjects`")
        connection.execSQL("DROP TABLE IF EXISTS `ImageProjects`")
        connection.execSQL("DROP TABLE IF EXISTS `AvatarTab`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts invalidation tracking on each opened connection, so observers of the three tables
        // hear about later writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before migrations run; with no FTS tables declared here, there
        // may be none to drop.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, this builds the expected TableInfo from its columns, reads the live table
      // with TableInfo.read and compares the two. Each column is given as name, type, not-null
      // flag, primary-key position and a null default, with no foreign keys or indices. The first
      // mismatch returns a failure with the expected and found schemas, and later tables are not
      // checked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsVideoProjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVideoProjects.put("createTime", TableInfo.Column("createTime", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // The false not-null flag must match the nullable resultVideoPath in the CREATE statement;
        // changing only one side makes validation fail on the next open.
        _columnsVideoProjects.put("resultVideoPath", TableInfo.Column("resultVideoPath", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("projectName", TableInfo.Column("projectName", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("timeInMilliSec", TableInfo.Column("timeInMilliSec", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("cover", TableInfo.Column("cover", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("ext", TableInfo.Column("ext", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoProjects.put("typ", TableInfo.Column("typ", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // A primary-key position of 1 marks id as the only key column, since every other column
        // uses 0.
        _columnsVideoProjects.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideoProjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideoProjects: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVideoProjects: TableInfo = TableInfo("VideoProjects", _columnsVideoProjects,
            _foreignKeysVideoProjects, _indicesVideoProjects)
        val _existingVideoProjects: TableInfo = TableInfo.read(connection, "VideoProjects")
        // The message names the entity class and prints both schemas, so a mismatch can be read
        // column by column.
        if (!_infoVideoProjects.equals(_existingVideoProjects)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |VideoProjects(com.cynorel.faceflare.db.entity.VideoProjectEntity).
              | Expected:
              |""".trimMargin() + _infoVideoProjects + """

              | Found:
              |""".trimMargin() + _existingVideoProjects)
        }
        val _columnsImageProjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsImageProjects.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // These true flags mirror the NOT NULL text columns of the ImageProjects CREATE statement.
        _columnsImageProjects.put("resultImagePath", TableInfo.Column("resultImagePath", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("projectName", TableInfo.Column("projectName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("cover", TableInfo.Column("cover", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("ext", TableInfo.Column("ext", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("typ", TableInfo.Column("typ", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageProjects.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImageProjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesImageProjects: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoImageProjects: TableInfo = TableInfo("ImageProjects", _columnsImageProjects,
            _foreignKeysImageProjects, _indicesImageProjects)
        val _existingImageProjects: TableInfo = TableInfo.read(connection, "ImageProjects")
        // This is reached only when VideoProjects already matched, and ImageProjects is held to
        // the same rule.
        if (!_infoImageProjects.equals(_existingImageProjects)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |ImageProjects(com.cynorel.faceflare.db.entity.ImageProjectEntity).
              | Expected:
              |""".trimMargin() + _infoImageProjects + """

              | Found:
              |""".trimMargin() + _existingImageProjects)
        }
        val _columnsAvatarTab: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAvatarTab.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("avatarPath", TableInfo.Column("avatarPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("originalPath", TableInfo.Column("originalPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("facePoints", TableInfo.Column("facePoints", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Its false flag must stay in step with ext being the only nullable column in the
        // AvatarTab CREATE statement.
        _columnsAvatarTab.put("ext", TableInfo.Column("ext", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAvatarTab.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAvatarTab: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAvatarTab: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAvatarTab: TableInfo = TableInfo("AvatarTab", _columnsAvatarTab, _foreignKeysAvatarTab,
            _indicesAvatarTab)
        val _existingAvatarTab: TableInfo = TableInfo.read(connection, "AvatarTab")
        // AvatarTab is checked last, so its mismatch is reported only when the two other tables
        // already matched.
        if (!_infoAvatarTab.equals(_existingAvatarTab)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |AvatarTab(com.cynorel.faceflare.db.entity.AvatarEntity).
              | Expected:
              |""".trimMargin() + _infoAvatarTab + """

              | Found:
              |""".trimMargin() + _existingAvatarTab)
        }
        // All three tables matched, so validation succeeds with no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }
}
