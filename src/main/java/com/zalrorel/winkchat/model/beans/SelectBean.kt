/*
 * Pairs any item with a mutable selection flag and an upload progress; the one-argument
 * constructor starts the item unselected.
 */
package com.zalrorel.winkchat.model.beans

/**
 * An item t of a list the user picks from; progress is for items being uploaded, -1 until an upload starts.
 */
class SelectBean<T>(var isSelect: Boolean, var t: T) {
    var progress: Int = -1

    constructor(t: T) : this(false, t)
}
