package database

import androidx.room.Room
import com.cynorel.App
import com.cynorel.faceflare.db.UserDataBase
import project.db.AvatarRepository

/**
 * Builds the app's Room database once, from the App's context, and hands out its DAO.
 */
object DatabaseProvider {
    private val database: UserDataBase by lazy {
        Room.databaseBuilder(App.app, UserDataBase::class.java, "user_database").build()
    }

    fun getAvatarRepository(): AvatarRepository = database.userDao
}
