package project.converter

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Stores AvatarEntity.facePoints (the face landmarks) as JSON array text, e.g. "[12.5,40.0]".
 */
class FaceDetectDataResultTypeConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromFacePoints(points: Array<Float>): String = gson.toJson(points)

    @TypeConverter
    fun toFacePoints(text: String): Array<Float> = gson.fromJson(text, Array<Float>::class.java)
}
