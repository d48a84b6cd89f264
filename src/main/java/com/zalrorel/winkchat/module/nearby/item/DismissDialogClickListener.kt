/*
 * Dismisses the dialog held by the ActivePhotosResponseHandler on click, and does nothing if it
 * has none.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View

internal class DismissDialogClickListener(private val outer: ActivePhotosResponseHandler) : View.OnClickListener {
   public override fun onClick(view: View) {
      if (outer.getDialog() != null) {
         outer.getDialog()?.dismiss()
      }
   }
}
