/*
 * Maps one winner to ((avatar URL, bitmap), prize text), loading the avatar as a circle-cropped
 * square with a blocking Glide request, so it has to run off the main thread.
 */
package com.zalrorel.winkchat.view

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WheelWinner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class WinnerAvatarMapper(private val size: Int, private val result: WheelWinnersResult) : Function<WheelWinner, ObservableSource<out Pair<Pair<String, Bitmap?>, String>>> {
    override fun apply(winner: WheelWinner): ObservableSource<out Pair<Pair<String, Bitmap?>, String>> {

        return try {
            val bitmap = Glide.with(result.activity)
                    .asBitmap()
                    .load(winner.user.photo.small_url)
                    .circleCrop()
                    .submit(size, size)
                    .get()
            Observable.just((winner.user.photo.small_url to bitmap) to result.activity.getString(R.string.Live_PrizeResult, winner.user.name, result.activity.gifts[winner.grid.gift_id]!!.name))
        } catch (e: Exception) {
            Observable.just((winner.user.photo.small_url to null) to "")
        }
    }
}
