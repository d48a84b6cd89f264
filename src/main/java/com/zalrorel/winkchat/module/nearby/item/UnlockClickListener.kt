/*
 * Unlocks the current media in the handler's activity on a throttled click, calling unlock with 0
 * and the activity's media, which must not be null at that point.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class UnlockClickListener(private val view: View, time: Int, private val outer: ActivePhotosResponseHandler) : OnPreventRepeatedClickListener(time) {
   public override fun onPreventClick(view: View?) {
      if (view == null) {
         uploadNullPointerException()
      }

      outer.getActivity().unlock(0, outer.getActivity().media!!)
   }
}
