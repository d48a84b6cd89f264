package com.zalrorel.winkchat.bus.busBeans

/**
 * Posted when a song finished downloading into the room's music list.
 */
class SongDownloadSuccessEvent
