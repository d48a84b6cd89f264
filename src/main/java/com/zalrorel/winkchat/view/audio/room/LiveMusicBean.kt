package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

/** A song of the room's music list. */
typealias LiveMusicBean = MeLocalMedia
