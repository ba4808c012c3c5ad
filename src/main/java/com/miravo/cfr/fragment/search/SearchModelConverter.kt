/*
 * Converts stations, podcasts and on-demand or broadcast channel models into the single flat
 * SearchDynamicModel used by the search package, and converts such entries back into concrete
 * models. Each forward converter walks its input list and builds one entry per item by positional
 * constructor arguments. It tags the entry with a SearchFragment type constant and fills fields
 * the source lacks with "", false, 0 or empty lists. The reverse converters rebuild one concrete
 * model from an entry, or a list of StationModel from a list of entries. No state is shared and
 * calls may run in any order, but round trips lose data: nulls become defaults, and the reverse
 * channel models get dbKey 0L.
 */
package com.miravo.cfr.fragment.search

import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.miravo.cfr.utility.network.responses.PodcastResponse

/**
 * Holds no instance state. Every converter is a companion function, so callers use
 * SearchModelConverter.convertX(...) directly and the results depend only on the arguments.
 */
class SearchModelConverter {
    companion object {
        /**
         * Maps stations into entries tagged AMFM, keeping input order; an empty list yields an
         * empty list. Fields a station has no value for, such as description, author, language and
         * RSS URL, become empty strings or false. Last played is fixed at 0L, so these entries
         * carry no play history. convertToListOfStationModels and convertToStationModel read the
         * station fields back out.
         */
        fun convertToSearchDynamicModel(dataToConvert: List<StationModel>): List<SearchDynamicModel> {
            // A fresh list is built and returned as a read-only List; the input list is only read.
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                // Arguments are positional, so their order must track SearchDynamicModel's
                // constructor exactly; the station-specific fields begin at the twenty-third
                // argument. allowedCountries is joined with the default ", " separator, so [US,
                // CA] becomes "US, CA" and a null list becomes "". Null bigLogoUrl, frequency and
                // inCurrentMarket fall back to "", "" and false, so the reverse converters cannot
                // restore those nulls.
                val converted = SearchDynamicModel(
                    data.dbKey.toLong(),
                    SearchFragment.AMFM,
                    data.id.toString(),
                    data.name,
                    "",
                    "",
                    data.explicit,
                    "",
                    "",
                    data.stationGenre,
                    data.bigLogoUrl ?: "",
                    data.smallLogoUrl,
                    "",
                    0L,
                    false,
                    false,
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    data.stationCode,
                    data.allowedCountries?.joinToString() ?: "",
                    data.feedCode,
                    data.callSign,
                    data.frequency ?: "",
                    data.skipCommercials,
                    data.tileUrl,
                    data.streamUrl,
                    data.feedType,
                    data.stationFormat,
                    data.stationFormatId,
                    data.talk,
                    data.partner,
                    data.recentlyAdded,
                    data.inCurrentMarket ?: false,
                    data.markets,
                    data.bumpers
                )
                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Same field mapping as convertToSearchDynamicModel, but for rows with play state, read
         * through snake_case properties. Unlike the plain station form, it copies last_played and
         * bookmarked into the entry, with a null bookmarked becoming false.
         */
        fun convertStationWithStateToSearchDynamicModel(dataToConvert: List<StationWithStateClass>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                // dbKey widens to Long here. The reverse station converters narrow it with toInt,
                // which returns the same number for any value that started as an Int.
                val converted = SearchDynamicModel(
                    data.dbKey.toLong(),
                    SearchFragment.AMFM,
                    data.id.toString(),
                    data.name,
                    "",
                    "",
                    data.explicit,
                    "",
                    "",
                    data.station_genre,
                    data.big_logo_url ?: "",
                    data.small_logo_url,
                    "",
                    data.last_played,
                    data.bookmarked ?: false,
                    false,
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    data.station_code,
                    data.allowed_country_codes?.joinToString() ?: "",
                    data.feed_code,
                    data.call_sign,
                    data.frequency ?: "",
                    data.skip_commercials,
                    data.tile_url,
                    data.stream_url,
                    data.feed_type,
                    data.format,
                    data.format_id,
                    data.talk,
                    data.partner,
                    data.recently_added,
                    data.in_current_market ?: false,
                    data.markets,
                    data.bumpers
                )
                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Maps podcast search results from the network into entries tagged PODCAST. It fills the
         * text, author, feed and image fields and leaves every station-specific and
         * channel-specific slot empty or false.
         */
        fun convertPodcastToSearchDynamicModel(dataToConvert: List<PodcastResponse.PodcastShow>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                // dbKey is 0 because a network result has no stored row, and convertToPodcastModel
                // passes that 0 through unchanged. Language is fixed to "en" and null description,
                // author, image and thumbnail become "". When podcastGenre is null, the genre slot
                // gets the string form of podcastGenreList instead.
                val converted = SearchDynamicModel(
                    0,
                    SearchFragment.PODCAST,
                    data.podcastId,
                    data.podcastTitle,
                    data.podcastDescription ?: "",
                    data.podcastAuthor ?: "",
                    data.explicit ?: false,
                    "en",
                    data.podcastRssFeedUrl,
                    data.podcastGenre ?: data.podcastGenreList.toString(),
                    data.podcastImgUrl ?: "",
                    data.podcastThumbnailUrl ?: "",
                    "",
                    0,
                    false,
                    false,
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    false,
                    listOf(),
                    listOf()
                )

                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Same layout as convertPodcastToSearchDynamicModel, but for stored podcasts. It takes the
         * genre string as already joined and carries lastPlayed into the entry. bookmarked is
         * always false here, whatever the stored podcast holds.
         */
        fun convertPodcastModelToSearchDynamicModel(dataToConvert: List<PodcastModel>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                val converted = SearchDynamicModel(
                    0,
                    SearchFragment.PODCAST,
                    data.podcastId,
                    data.title,
                    data.description ?: "",
                    data.author ?: "",
                    data.explicit ?: false,
                    "en",
                    data.rssFeedUrl,
                    data.genresListInStr,
                    data.imageUrl ?: "",
                    data.thumbnailUrl ?: "",
                    "",
                    data.lastPlayed,
                    false,
                    false,
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    false,
                    listOf(),
                    listOf()
                )

                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Reads StationModel fields exactly as convertToSearchDynamicModel does, down to the
         * joined allowedCountries string and the null fallbacks. The only difference is the
         * PODCAST type tag in the second argument, so code that branches on the tag treats these
         * entries as podcasts.
         */
        fun convertItunesToSearchDynamicModel(dataToConvert: List<StationModel>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                val converted = SearchDynamicModel(
                    data.dbKey.toLong(),
                    SearchFragment.PODCAST,
                    data.id.toString(),
                    data.name,
                    "",
                    "",
                    data.explicit,
                    "",
                    "",
                    data.stationGenre,
                    data.bigLogoUrl ?: "",
                    data.smallLogoUrl,
                    "",
                    0L,
                    false,
                    false,
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    data.stationCode,
                    data.allowedCountries?.joinToString() ?: "",
                    data.feedCode,
                    data.callSign,
                    data.frequency ?: "",
                    data.skipCommercials,
                    data.tileUrl,
                    data.streamUrl,
                    data.feedType,
                    data.stationFormat,
                    data.stationFormatId,
                    data.talk,
                    data.partner,
                    data.recentlyAdded,
                    data.inCurrentMarket ?: false,
                    data.markets,
                    data.bumpers,
                )
                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Maps on-demand channels into entries tagged MUSIC_CAST. dbKey, lastPlayed, bookmarked
         * and published are copied, and explicit is always false. imageUrl fills both the image
         * and the thumbnail slot. subtitle is copied into three slots, including the genre slot
         * that convertToMusicCast reads back as genresListInStr.
         */
        fun convertMusicCastsToSearchDynamicModel(dataToConvert: List<ChannelOnDemandModel>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                // Every slot after the twenty-second argument is a fixed default, because channels
                // have none of the station fields.
                val converted = SearchDynamicModel(
                    data.dbKey,
                    SearchFragment.MUSIC_CAST,
                    data.channelId,
                    data.title,
                    data.description,
                    "",
                    false,
                    "",
                    "",
                    data.subtitle,
                    data.imageUrl,
                    data.imageUrl,
                    "",
                    data.lastPlayed,
                    data.bookmarked,
                    false,
                    data.subtitle,
                    data.published,
                    "",
                    "",
                    "",
                    data.subtitle,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    false,
                    listOf(),
                    listOf(),
                )
                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Maps broadcast channels into entries tagged MUSIC_STATION. The slot layout matches
         * convertMusicCastsToSearchDynamicModel, except that explicit is copied instead of fixed
         * to false. pubDate, url and type also fill the slots that are empty for music casts, and
         * convertToMusicStation reads them back.
         */
        fun convertMusicStationsToSearchDynamicModel(dataToConvert: List<ChannelBroadcastModel>): List<SearchDynamicModel> {
            val tempSearchList = mutableListOf<SearchDynamicModel>()

            for (data in dataToConvert) {
                val converted = SearchDynamicModel(
                    data.dbKey,
                    SearchFragment.MUSIC_STATION,
                    data.channelId,
                    data.title,
                    data.description,
                    "",
                    data.explicit,
                    "",
                    "",
                    data.subtitle,
                    data.imageUrl,
                    data.imageUrl,
                    "",
                    data.lastPlayed,
                    data.bookmarked,
                    false,
                    data.subtitle,
                    data.published,
                    data.pubDate,
                    data.url,
                    data.type,
                    data.subtitle,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    false,
                    listOf(),
                    listOf(),
                )
                tempSearchList.add(converted)
            }

            return tempSearchList
        }

        /**
         * Rebuilds an on-demand channel from one entry. The first argument is reset to 0L instead
         * of the entry's dbKey, and the last is null, so only the content fields, published and
         * bookmarked survive the round trip. genresListInStr, which the forward converter filled
         * from subtitle, is passed back as the sixth argument.
         */
        fun convertToMusicCast(dynamicModel: SearchDynamicModel): ChannelOnDemandModel {
            return ChannelOnDemandModel(
                0L,
                dynamicModel.id,
                dynamicModel.title,
                dynamicModel.subtitle,
                dynamicModel.description,
                dynamicModel.genresListInStr,
                dynamicModel.imageUrl,
                dynamicModel.published,
                dynamicModel.bookmarked,
                null,
            )
        }

        /**
         * Rebuilds a broadcast channel from one entry, with the same 0L first argument and null
         * last argument as convertToMusicCast. It also carries formats, explicit, url, type and
         * pubDate. An entry built by convertMusicStationsToSearchDynamicModel supplies all of
         * these, while entries of other kinds give empty strings or false.
         */
        fun convertToMusicStation(dynamicModel: SearchDynamicModel): ChannelBroadcastModel {
            return ChannelBroadcastModel(
                0L,
                dynamicModel.id,
                dynamicModel.title,
                dynamicModel.subtitle,
                dynamicModel.description,
                dynamicModel.formats,
                dynamicModel.explicit,
                dynamicModel.url,
                dynamicModel.imageUrl,
                dynamicModel.type,
                dynamicModel.pubDate,
                dynamicModel.published,
                dynamicModel.bookmarked,
                null,
            )
        }

        /**
         * Rebuilds a podcast from one entry and keeps its dbKey, so a network result comes back
         * with 0. The content fields come from the entry. Every argument after thumbnailUrl is a
         * fixed default (two empty strings, four false flags, 1.0f, 0L and null), so stored
         * per-podcast state in those fields is not restored from the entry.
         */
        fun convertToPodcastModel(dynamicModel: SearchDynamicModel): PodcastModel {
            return PodcastModel(
                dynamicModel.dbKey,
                dynamicModel.id,
                dynamicModel.title,
                dynamicModel.description,
                dynamicModel.author,
                dynamicModel.explicit,
                dynamicModel.language,
                dynamicModel.RssFeedUrl,
                dynamicModel.genresListInStr,
                dynamicModel.imageUrl,
                dynamicModel.thumbnailUrl,
                "",
                "",
                false,
                false,
                false,
                false,
                1.0f,
                0L,
                null,
            )
        }

        /**
         * Converts entries back into stations using named arguments. Every id must parse as a
         * decimal Int: one non-numeric id, such as a podcast id, makes toInt throw
         * NumberFormatException and aborts the whole list with no partial result. dbKey.toInt
         * keeps only the low 32 bits of a Long outside Int range.
         */
        fun convertToListOfStationModels(dynamicModel: List<SearchDynamicModel>): List<StationModel>{
            val tempModelList = mutableListOf<StationModel>()
            // allowedCountries reverses the forward join. "US, CA" splits on commas into "US" and
            // " CA", then trimming gives [US, CA]. An empty string splits to a single empty item
            // that the filter drops, so a station whose list was null comes back with an empty
            // list.
            for(data in dynamicModel){
                tempModelList.add(
                    StationModel(
                        dbKey = data.dbKey.toInt(),
                        id = data.id.toInt(),
                        stationCode = data.stationCode,
                        allowedCountries = data.allowedCountries.split(",").map { it.trim() }.filter { it.isNotEmpty() },
                        feedCode = data.feedCode,
                        callSign = data.callSign,
                        stationGenre = data.genresListInStr,
                        stationFormat = data.stationFormat,
                        stationFormatId = data.stationFormatId,
                        frequency = data.frequency,
                        name = data.title,
                        skipCommercials = data.skipCommercials,
                        bigLogoUrl = data.imageUrl,
                        smallLogoUrl = data.thumbnailUrl,
                        tileUrl = data.tileUrl,
                        streamUrl = data.streamUrl,
                        explicit = data.explicit,
                        feedType = data.feedType,
                        talk = data.talk,
                        partner = data.partner,
                        inCurrentMarket = data.inCurrentMarket,
                        recentlyAdded = data.recentlyAdded,
                        markets = data.markets,
                        bumpers = data.bumpers,

                    )
                )
            }
            // The result keeps the input order, one station per entry.
            return tempModelList
        }

        /**
         * Single-item form of convertToListOfStationModels, with the same preconditions. id must
         * parse as an Int.
         */
        fun convertToStationModel(dynamicModel: SearchDynamicModel):StationModel{

            // Named arguments make this mapping independent of StationModel's parameter order. As
            // in the list form, a null inCurrentMarket, frequency or bigLogoUrl on the original
            // station returns as false or "", not null.
            return StationModel(
                dbKey = dynamicModel.dbKey.toInt(),
                id = dynamicModel.id.toInt(),
                stationCode = dynamicModel.stationCode,
                allowedCountries = dynamicModel.allowedCountries.split(",").map { it.trim() }.filter { it.isNotEmpty() },
                feedCode = dynamicModel.feedCode,
                callSign = dynamicModel.callSign,
                stationGenre = dynamicModel.genresListInStr,
                stationFormat = dynamicModel.stationFormat,
                stationFormatId = dynamicModel.stationFormatId,
                frequency = dynamicModel.frequency,
                name = dynamicModel.title,
                skipCommercials = dynamicModel.skipCommercials,
                bigLogoUrl = dynamicModel.imageUrl,
                smallLogoUrl = dynamicModel.thumbnailUrl,
                tileUrl = dynamicModel.tileUrl,
                streamUrl = dynamicModel.streamUrl,
                explicit = dynamicModel.explicit,
                feedType = dynamicModel.feedType,
                talk = dynamicModel.talk,
                partner = dynamicModel.partner,
                inCurrentMarket = dynamicModel.inCurrentMarket,
                recentlyAdded = dynamicModel.recentlyAdded,
                markets = dynamicModel.markets,
                bumpers = dynamicModel.bumpers,
            )
        }
    }

}
