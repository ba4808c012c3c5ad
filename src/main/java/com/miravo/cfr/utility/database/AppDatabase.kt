/*
 * Defines the app's Room database of seven entity tables at schema version 6 and hands out one
 * shared instance through getDatabase. Room implements the DAO accessors, and DataConverter
 * converts the list-typed columns. The companion holds the migrations that carry an installed
 * database forward from version 3. Callers such as DatabaseController get the instance, then a
 * DAO, then run queries. The first call builds the database with the registered migrations and the
 * destructive fallback.
 */
package com.miravo.cfr.utility.database

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationStateModel

/**
 * Raising the version without a migration from the previous version lets the destructive fallback
 * drop users' data; exportSchema false means no schema JSON is written for migration tests.
 */
@Database(
        entities = [StationModel::class, StationStateModel::class, PodcastModel::class, EpisodeModel::class,
         ChannelOnDemandModel::class,  ChannelODEpisodeModel::class, ChannelBroadcastModel::class],

        version =6, exportSchema = false
)
/**
 * Lets Room store entity list fields as JSON text through the DataConverter methods.
 */
@TypeConverters(DataConverter::class)

abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates each DAO implementation, and each call returns a DAO bound to this database.
     */
    abstract fun stationStateDao(): StationStateDao
    abstract fun stationDao(): StationDao
    abstract fun podcastDao(): PodcastDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun channelOnDemandDao(): ChannelOnDemandDao
    abstract fun channelOnDemandEpisodeDao(): ChannelODEpisodeDao
    abstract fun channelBroadcastDao(): ChannelBroadcastDao

    companion object {
        /**
         * File name of the database on the device; changing it would open a new, empty database
         * instead of the existing one.
         */
        private const val DB_NAME = "com.auddia.faidr.db"
        private var instance: AppDatabase? = null

        /**
         * Synchronized so that concurrent first calls cannot build two databases; later calls
         * return the cached instance, so only the context from the first call is used.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase {
            if (instance == null) {
                // Migrations run in sequence, so a version 4 database goes 4 to 5 to 6. A starting
                // version with no registered path to 6, or a downgrade, makes Room drop and
                // recreate all tables, and stored data is lost.
                instance =
                        Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                                .fallbackToDestructiveMigration()
                                .addMigrations(MIGRATION_3_4)
                                .addMigrations(MIGRATION_4_5)
                                .addMigrations(MIGRATION_5_6)
                                .build()
            }

            // Not null here, because the null branch above always assigns it inside the same lock.
            return instance!!
        }

        @VisibleForTesting
        val MIGRATION_1_2: Migration =
                object : Migration(1, 2) {
                    override fun migrate(database: SupportSQLiteDatabase) {
                        // do nothing
                    }
                }

        @VisibleForTesting
        val MIGRATION_3_4: Migration =
                object : Migration(3, 4) {
                    // SQLite needs a default to add a NOT NULL column, so existing state rows
                    // start with bookmarked set to 0.
                    override fun migrate(database: SupportSQLiteDatabase) {
                        // add a column to house the bookmark states
                        database.execSQL("ALTER TABLE StationStateModel ADD COLUMN bookmarked INTEGER NOT NULL DEFAULT 0")
                    }
                }

        @VisibleForTesting
        val MIGRATION_4_5: Migration =
                object : Migration(4, 5) {
                    // The column is nullable, so existing station rows get NULL and no default is
                    // needed.
                    override fun migrate(database: SupportSQLiteDatabase) {
                        // add a column to house the allowed country codes
                        database.execSQL("ALTER TABLE StationModel ADD COLUMN allowed_country_codes TEXT NULL")
                    }
                }

         @VisibleForTesting
    val MIGRATION_5_6: Migration = object : Migration(5, 6) {
        // Rebuilds PodcastModel so the ad-free flag ends up in a nullable ad_free column,
        // whichever name the old table used for it.
        override fun migrate(db: SupportSQLiteDatabase) {
            // Detect whether current PodcastModel has adFree or ad_free column
            val columns = mutableSetOf<String>()
            db.query("PRAGMA table_info(`PodcastModel`)").use { c ->
                val nameIdx = c.getColumnIndex("name")
                while (c.moveToNext()) {
                    if (nameIdx >= 0) columns.add(c.getString(nameIdx))
                }
            }

            // If both spellings exist, adFree wins, because the when below tests it first.
            val hasAdFree = columns.contains("adFree")
            // Room checks the migrated table against the PodcastModel entity, so the CREATE below
            // must match its columns, types, nullability and primary key exactly.
            val hasAdFreeSnake = columns.contains("ad_free")

            // Create a new table with the target schema for v6
            db.execSQL(
                """
                    CREATE TABLE IF NOT EXISTS `PodcastModel_new` (
                        `dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `podcast_id` TEXT NOT NULL,
                        `title` TEXT NOT NULL,
                        `description` TEXT NOT NULL,
                        `author` TEXT NOT NULL,
                        `explicit` INTEGER,
                        `language` TEXT,
                        `url` TEXT NOT NULL,
                        `itunes_genre` TEXT NOT NULL,
                        `image_url` TEXT NOT NULL,
                        `thumbnail_url` TEXT NOT NULL,
                        `last_pub_date` TEXT,
                        `email` TEXT,
                        `bookmarked` INTEGER NOT NULL,
                        `following` INTEGER NOT NULL,
                        `new_episodes_auto_donwload` INTEGER NOT NULL,
                        `new_episodes_notifications` INTEGER NOT NULL,
                        `playback_speed` REAL NOT NULL,
                        `last_played` INTEGER,
                        `ad_free` INTEGER
                    )
                    """
            )

            // Build a select expression that safely copies ad_free value from whichever old column exists
            val adFreeSelectExpr = when {
                // For example, an old table with adFree copies that value into ad_free, and a
                // table with neither column gets NULL in every row. Every other listed column must
                // already exist in the old table, or the INSERT fails and the migration throws.
                hasAdFree -> "adFree"
                hasAdFreeSnake -> "ad_free"
                else -> "NULL"
            }

            // Copy data from the old table to the new one explicitly listing columns and ad_free expression
            db.execSQL(
                """
                    INSERT INTO `PodcastModel_new` (
                        dbKey, podcast_id, title, description, author, explicit, language, url,
                        itunes_genre, image_url, thumbnail_url, last_pub_date, email, bookmarked,
                        following, new_episodes_auto_donwload, new_episodes_notifications,
                        playback_speed, last_played, ad_free
                    )
                    SELECT dbKey, podcast_id, title, description, author, explicit, language, url,
                           itunes_genre, image_url, thumbnail_url, last_pub_date, email, bookmarked,
                           following, new_episodes_auto_donwload, new_episodes_notifications,
                           playback_speed, last_played,
                           $adFreeSelectExpr
                    FROM `PodcastModel`
                    """
            )

            // Replace old with new
            db.execSQL("DROP TABLE `PodcastModel`")
            // The drop has to come before the rename, because the new table cannot take a name
            // still in use. Dropping the table also removed its index, which is why CREATE INDEX
            // follows.
            db.execSQL("ALTER TABLE `PodcastModel_new` RENAME TO `PodcastModel`")

            // Recreate indices expected by Room for this entity
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PodcastModel_podcast_id` ON `PodcastModel` (`podcast_id`)")
        }
    }
    }

}
