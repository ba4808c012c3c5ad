package com.miravo.clip.audio.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [SessionEntity::class, TrackPlaybackEntity::class], version = 1, exportSchema = false)
abstract class CoverContentDatabase : RoomDatabase() {

    abstract fun coverContentDao(): CoverContentDao

    companion object {
        /**
         * Volatile makes a built instance visible to other threads without taking the lock.
         */
        @Volatile
        private var INSTANCE: CoverContentDatabase? = null

        fun getDatabase(context: Context): CoverContentDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context keeps no Activity alive. On a version change,
                // destructive fallback drops all stored sessions and tracks.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    CoverContentDatabase::class.java,
                    "cover_content_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
