/*
 * Converts between network response objects, local database models and org.json objects for
 * stations, podcasts, episodes and channels. Station JSON text is read one array element at a time
 * with Gson into StationResponse objects, and each one goes through the list overload to build a
 * StationModel with its market and bumper children. Most other methods map one object in one
 * direction and fill database-only fields with fixed defaults (a leading 0, false flags, nulls).
 * Those fields are dropped again on the way back to response types. The class keeps no state, so
 * its methods can be called in any order.
 */
package com.miravo.cfr.utility.database

import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationBumperModel
import com.miravo.cfr.utility.database.models.StationFormatClass.StationFormatList
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse.BroadcastShow
import com.miravo.cfr.utility.network.responses.ChannelsResponse.OnDemandChannel
import com.miravo.cfr.utility.network.responses.ChannelsResponse.OnDemandShow
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse.ProgramModel
import com.miravo.cfr.utility.network.responses.EpisodeResponse.Episode
import com.miravo.cfr.utility.network.responses.EpisodeResponse.EpisodeUrl
import com.miravo.cfr.utility.network.responses.EpisodeResponse.ImageUrl
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow
import com.miravo.cfr.utility.network.responses.StationCallResponse.StationResponse
import com.miravo.clip.audio.PreloadManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import org.json.JSONArray
import org.json.JSONObject

class ModelConverter {
    //STATIONS
    fun convertStationResponse(response: String?): List<StationModel> {
        // A null body gives an empty list instead of throwing.
        if (response == null) return listOf()
        val gson = Gson()
        // Streaming with JsonReader lets each element be decoded on its own, so stations already
        // decoded survive a later bad element. The top-level value must be a JSON array; if the
        // body is an object, beginArray throws and the result is empty.
        val reader = JsonReader(response.reader())
        val arrList: ArrayList<StationModel> = ArrayList()
        try {
            reader.beginArray()
            while (reader.hasNext()) {
                val station: StationResponse = gson.fromJson(reader, StationResponse::class.java)
                // Wraps the single station in a one-element list so that all field mapping stays
                // in the list overload. For example, if the array holds three stations and the
                // third is malformed, the first two are returned.
                val newStation = convertStationResponse(listOf(station))
                arrList.addAll(newStation)
            }
            reader.endArray()
        } catch (e: Exception) {
            // malformed input: keep the stations parsed so far
        }
        // Stations come back in input order, up to the first element that failed to parse.
        return arrList
    }

    fun convertStationResponse(response: List<StationResponse>): List<StationModel> {
        // Nullable allowedCountries, frequency and logo URLs become empty values so the model
        // always gets non-null data. stationFormat is passed into two consecutive constructor
        // parameters. Each market is tagged with station.id so its row points back to the owning
        // station.
        return response.map { station ->
            StationModel(
                0,
                station.id,
                station.stationCode,
                station.allowedCountries ?: listOf(),
                station.feedCode,
                station.callSign,
                station.frequency ?: "",
                station.name,
                station.skipCommercials,
                station.smallLogoUrl ?: "",
                station.bigLogoUrl ?: "",
                station.tileUrl,
                station.streamUrl,
                station.feedType,
                station.stationFormat,
                station.stationFormat,
                station.stationFormatId,
                station.talk,
                station.explicit,
                station.partner,
                station.recentlyAdded,
                station.inCurrentMarket,
                station.listOfMarkets.map { market ->
                    StationMarketModel(
                        station.id,
                        market.id,
                        market.name,
                        market.state
                    )
                },
                station.bumpers.map { bumper ->
                    StationBumperModel(
                        url = bumper.url,
                        atFeedStart = bumper.atFeedStart,
                        atStreamStart = bumper.atStreamStart,
                    )
                }
            )
        }
    }

    private fun containsFilter(station: StationResponse): Boolean {
        if (station.skipCommercials) {
            val gson = GsonBuilder().setPrettyPrinting().create()
            val filters: StationFormatList =
                gson.fromJson(
                    PreloadManager.getInstance().getPreloads()?.toString() ?: "",
                    StationFormatList::class.java
                )

            for (f in filters.listOfFormats) {
                if (f.id == station.stationFormatId && station.streamUrl.isNotEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Writes the station under snake_case keys, adding a derived image_url next to the raw tile
     * and logo URLs.
     */
    fun convertModelToJSONObj(station: StationModel): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("id", station.id)
        jsonObj.put("station_code", station.stationCode)
        jsonObj.put("feed_code", station.feedCode)
        jsonObj.put("call_sign", station.callSign)
        jsonObj.put("frequency", station.frequency)
        jsonObj.put("name", station.name)
        jsonObj.put("skip_commercials", station.skipCommercials)
        jsonObj.put("small_logo_url", station.smallLogoUrl)
        // Picks the image in this order: tile, then big logo, then small logo. For example, if
        // tileUrl is "" and bigLogoUrl is null, image_url is smallLogoUrl.
        var imageUrl: String? = if (station.tileUrl.isNotEmpty()) {
            station.tileUrl
        } else {
            if (station.bigLogoUrl.isNullOrEmpty()) {
                station.smallLogoUrl
            } else {
                station.bigLogoUrl
            }
        }
        jsonObj.put("image_url", imageUrl)
        jsonObj.put("tile_url", station.tileUrl)
        jsonObj.put("stream_url", station.streamUrl)
        jsonObj.put("feed_type", station.feedType)
        jsonObj.put("format", station.stationFormat)
        jsonObj.put("format_id", station.stationFormatId)
        jsonObj.put("talk", station.talk)
        jsonObj.put("explicit", station.explicit)
        jsonObj.put("partner", station.partner)
        jsonObj.put("recently_added", station.recentlyAdded)
        // org.json drops a key whose put value is null, so defaulting to false keeps
        // in_current_market present in every object.
        jsonObj.put("in_current_market", station.inCurrentMarket ?: false)
        val jsonArrMarkets = JSONArray()
        // Market entries omit the station id that StationMarketModel carries, because they are
        // nested under their station.
        for (markets in station.markets) {
            val jsonObjMarkets = JSONObject()
            jsonObjMarkets.put("id", markets.id)
            jsonObjMarkets.put("name", markets.name)
            jsonObjMarkets.put("state", markets.state)
            jsonArrMarkets.put(jsonObjMarkets)
        }
        jsonObj.put("markets", jsonArrMarkets)
        val jsonArrBumpers = JSONArray()
        for (barBumper in station.bumpers) {
            val jsonObjBumper = JSONObject()
            jsonObjBumper.put("url", barBumper.url)
            jsonObjBumper.put("at_feed_start", barBumper.atFeedStart)
            jsonObjBumper.put("at_stream_start", barBumper.atStreamStart)
            jsonArrBumpers.put(jsonObjBumper)
        }
        jsonObj.put("bumpers", jsonArrBumpers)
        return jsonObj
    }

    /**
     * Copies the program's fields under fixed key names for use where a JSONObject is expected.
     */
    fun convertProgramModelToJsonObject(program: ProgramModel): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("url", program.url)
        jsonObj.put("image_url", program.imageUrl)
        jsonObj.put("title", program.title)
        jsonObj.put("type", program.type)
        jsonObj.put("subtitle", program.subtitle)
        jsonObj.put("description", program.description)
        jsonObj.put("formats", program.formats)
        return jsonObj
    }

    // PODCASTS - CHANNELS

    fun convertPodcastResponseToModel(podcast: PodcastShow): PodcastModel {
        // Fields that the response lacks are set to constant defaults here. The genre list is
        // stored as its toString() text rather than as structured data, so it cannot be read back
        // into a list by this class.
        return PodcastModel(
            0L,
            podcast.podcastId,
            podcast.podcastTitle,
            podcast.podcastDescription ?: "",
            podcast.podcastAuthor ?: "",
            false,
            "",
            podcast.podcastRssFeedUrl,
            podcast.podcastGenreList.toString(),
            podcast.podcastImgUrl ?: "",
            podcast.podcastThumbnailUrl ?: "",
            null,
            null,
            false,
            false,
            false,
            false,
            1.0f,
            null,
            podcast.adFree,
        )
    }

    /**
     * Repeats the field mapping of convertPodcastModelToResponse instead of calling it, so a
     * change to one must be made in both. sectionTypeAddOn, proposedLayout and explicit are not
     * kept in the model and always come back null.
     */
    fun convertPodcastsModelToResponse(podcasts: List<PodcastModel>): List<PodcastShow> {
        return podcasts.map { podcast ->
            PodcastShow(
                podcastId = podcast.podcastId,
                podcastTitle = podcast.title,
                podcastDescription = podcast.description,
                podcastAuthor = podcast.author,
                podcastImgUrl = podcast.imageUrl,
                podcastThumbnailUrl = podcast.thumbnailUrl,
                podcastRssFeedUrl = podcast.rssFeedUrl,
                sectionTypeAddOn = null,
                proposedLayout = null,
                explicit = null,
                adFree = podcast.adFree,
            )
        }
    }
    fun convertPodcastModelToResponse(podcast: PodcastModel): PodcastShow {
        return PodcastShow(
            podcastId = podcast.podcastId,
            podcastTitle = podcast.title,
            podcastDescription = podcast.description,
            podcastAuthor = podcast.author,
            podcastImgUrl = podcast.imageUrl,
            podcastThumbnailUrl = podcast.thumbnailUrl,
            podcastRssFeedUrl = podcast.rssFeedUrl,
            sectionTypeAddOn = null,
            proposedLayout = null,
            explicit = null,
            adFree = podcast.adFree,
        )
    }

    /**
     * The caller supplies podcastId because the episode response does not carry it. The URL
     * wrappers are flattened to plain strings, giving null when a wrapper is absent. The two zeros
     * and the false flags are starting values for model-only fields.
     */
    fun convertPodcastEpisodeResponseToModel(podcastId: String, episode: Episode): EpisodeModel {
        return EpisodeModel(
            0L,
            episode.guid,
            podcastId,
            episode.title,
            episode.description,
            episode.pubDate,
            episode.duration,
            0,
            0,
            episode.link,
            episode.contentUrl?.url,
            episode.imageUrl?.url,
            false,
            false,
            null,
        )
    }

    /**
     * Rebuilds the URL wrappers only when a string is stored, so a null URL becomes a null wrapper
     * rather than a wrapper holding null.
     */
    fun convertEpisodeModelToResponse(episode: EpisodeModel): Episode {
        return Episode(
            guid = episode.guid,
            title = episode.title,
            description = episode.description,
            pubDate = episode.pubDate,
            duration = episode.duration,
            link = episode.link,
            contentUrl = episode.url?.let { EpisodeUrl(url = it) },
            imageUrl = episode.imageUrl?.let { ImageUrl(url = it) },
        )
    }

    /**
     * A null description is stored as "", so a later round trip through
     * convertChannelBroadcastModelToResponse yields "" rather than null.
     */
    fun convertChannelBroadcastResponseToModel(broadcastChannel: BroadcastShow): ChannelBroadcastModel {
        return ChannelBroadcastModel(
            0L,
            broadcastChannel.id,
            broadcastChannel.title,
            broadcastChannel.subtitle,
            broadcastChannel.description ?: "",
            broadcastChannel.formats,
            broadcastChannel.explicit,
            broadcastChannel.url,
            broadcastChannel.imgURL,
            broadcastChannel.type,
            broadcastChannel.pubDate,
            broadcastChannel.published,
            false,
            null,
        )
    }

    /**
     * The response id comes from the model's channelId, not from its leading row field.
     */
    fun convertChannelBroadcastModelToResponse(channelBroadcast: ChannelBroadcastModel): BroadcastShow {
        return BroadcastShow(
            id = channelBroadcast.channelId,
            title = channelBroadcast.title,
            description = channelBroadcast.description,
            subtitle = channelBroadcast.subtitle,
            imgURL = channelBroadcast.imageUrl,
            explicit = channelBroadcast.explicit,
            url = channelBroadcast.url,
            pubDate = channelBroadcast.pubDate,
            published = channelBroadcast.published,
            type = channelBroadcast.type,
            formats = channelBroadcast.formats,
        )
    }

    /**
     * As with broadcasts, the description defaults to "". The trailing false and null fill
     * model-only fields.
     */
    fun convertChannelOnDemandResponseToModel(onDemandChannel: OnDemandChannel): ChannelOnDemandModel {
        return ChannelOnDemandModel(
            0L,
            onDemandChannel.id,
            onDemandChannel.title,
            onDemandChannel.subtitle,
            onDemandChannel.description ?: "",
            onDemandChannel.formats,
            onDemandChannel.imgURL,
            onDemandChannel.published,
            false,
            null,
        )
    }

    /**
     * Arguments are positional, so their order must follow the OnDemandChannel constructor. The
     * last argument is an empty list because the model stores no shows.
     */
    fun convertChannelOnDemandModelToResponse(channelOnDemand: ChannelOnDemandModel): OnDemandChannel {
        return OnDemandChannel(
            channelOnDemand.channelId,
            channelOnDemand.title,
            channelOnDemand.subtitle,
            channelOnDemand.description,
            channelOnDemand.formats,
            channelOnDemand.imageUrl,
            channelOnDemand.published,
            listOf(),
        )
    }

    /**
     * The two zeros and the trailing false and null are starting values for fields that exist only
     * in the model. A null description becomes "".
     */
    fun convertChannelOnDemandShowResponseToModel(onDemandChannelShow: OnDemandShow): ChannelODEpisodeModel {
        return ChannelODEpisodeModel(
            0L,
            onDemandChannelShow.id,
            onDemandChannelShow.title,
            onDemandChannelShow.subtitle,
            onDemandChannelShow.description ?: "",
            onDemandChannelShow.explicit,
            onDemandChannelShow.url,
            onDemandChannelShow.duration,
            0,
            0,
            onDemandChannelShow.type,
            onDemandChannelShow.pubDate,
            onDemandChannelShow.published,
            false,
            null,
        )
    }
}
