/*
 * Room database over the video project, image project and avatar tables at schema version 2; the
 * type converter lets Room store face-detection results in columns.
 */
package com.cynorel.faceflare.db;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.cynorel.faceflare.db.entity.AvatarEntity;
import com.cynorel.faceflare.db.entity.ImageProjectEntity;
import com.cynorel.faceflare.db.entity.VideoProjectEntity;

import org.jetbrains.annotations.NotNull;

import project.converter.FaceDetectDataResultTypeConverter;

import project.db.AvatarRepository;

@TypeConverters(FaceDetectDataResultTypeConverter.class)
@Database(entities = {VideoProjectEntity.class, ImageProjectEntity.class, AvatarEntity.class}, version = 2)
@StabilityInferred(parameters = 0)
public abstract class UserDataBase extends RoomDatabase {
    public static final int STABLE = 8;
    
    // Room supplies the implementation of this accessor in its generated subclass.
    @NotNull
    public abstract AvatarRepository getUserDao();
}
