package com.miravo.clip.utility.remote.unsolicited.topics

// MARK: - TopicReset

class TopicReset: Topic{
    // MARK: Constructor
    constructor(stationCode:String?, startTime:String?, endTime:String?, endTimeWasTrimmed: Boolean, key:String?, value:String?, audioId:String?, playlistId:String?)
            : super(stationCode, startTime, endTime, endTimeWasTrimmed, key, value, audioId, playlistId)
}
