package com.miravo.cfr.utility.network.responses

/**
 * An entry of an artist profile's similar_artists; nothing reads its fields yet.
 */
class SimilarArtist
