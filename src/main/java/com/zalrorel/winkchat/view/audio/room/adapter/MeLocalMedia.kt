/*
 * Adds a title, an artist and an index to the picker library's LocalMedia, and builds one from a
 * plain LocalMedia. toLocalMedia copies the base fields, then reads title and artist from the
 * file's metadata with MediaMetadataRetriever. Each read has its own try, so either value can stay
 * null without stopping the other.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.luck.picture.lib.entity.LocalMedia

class MeLocalMedia : LocalMedia() {
    var title: String?=null
    var artist: String?=null
    /**
     * Starts at -1, and toLocalMedia leaves it there.
     */
    var index=-1
    companion object {
        fun toLocalMedia(localMedia: LocalMedia): MeLocalMedia {
            MeLocalMedia().run {
                id = localMedia.id
                path = localMedia.path
                fileName = localMedia.fileName
                duration = localMedia.duration
                chooseModel = localMedia.chooseModel
                mimeType = localMedia.mimeType
                width = localMedia.width
                height = localMedia.height
                size = localMedia.size
                // Declared outside the first try so the artist block can reuse the same retriever.
                var metadataRetriever:MediaMetadataRetriever?=null
                try {
                    val uri=Uri.parse(localMedia.path)
                    metadataRetriever=MediaMetadataRetriever()
                    try {
                        metadataRetriever.setDataSource(SampleApplicationLike.getApp(),uri)
                        title=metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    }catch (e:Exception){

                    }
                }catch (e:Exception){

                }
                try {
                    val uri=Uri.parse(path)
                    if(metadataRetriever==null){
                        metadataRetriever=MediaMetadataRetriever()
                    }
                    // The source is set again, so the artist lookup still runs if the title block
                    // failed before or after creating the retriever.
                    metadataRetriever.setDataSource(SampleApplicationLike.getApp(),uri)
                    artist=metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                }catch (e:Exception){
                }
                return this
            }
        }

    }
}
