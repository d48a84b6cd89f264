package com.zalrorel.winkchat.view.iwidget.editfilter

import android.text.InputFilter

/**
 * Keeps the text to at most max characters; input beyond them is cut off.
 */
class MaxLengthFilter(max: Int) : InputFilter.LengthFilter(max)
