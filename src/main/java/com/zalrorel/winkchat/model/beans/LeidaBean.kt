package com.zalrorel.winkchat.model.beans

import android.view.View

/**
 * A radar avatar and the sweep angle at which it shows.
 */
class LeidaBean(val view: View, val angle: Int)
