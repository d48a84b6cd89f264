/*
 * Collection helpers that accept null: sizes that count null as empty, adders that skip nulls and
 * duplicates, a move inside a list, a copy into an ArrayList and index ranges up to a size.
 */
package com.zalrorel.winkchat.utils.extend

/**
 * Sizes that count null as empty.
 */
fun Collection<*>?.nullSize(): Int = this?.size ?: 0

fun Array<*>?.nullSize(): Int = this?.size ?: 0

fun IntArray?.nullSize(): Int = this?.size ?: 0

/**
 * Adds the non-null items; a null collection adds nothing.
 */
fun <T> MutableCollection<T>.addAllNotNull(items: Collection<T?>?) {
    items?.forEach { if (it != null) add(it) }
}

/**
 * Adds the non-null items that are not in the collection yet, in their order.
 */
fun <T> MutableCollection<T>.addAllNotRepeat(items: Collection<T?>?) {
    // contains checks the growing collection, so an item repeated within items is added once; on a
    // list each check scans the whole list.
    items?.forEach { if (it != null && !contains(it)) add(it) }
}

/**
 * Adds the item at the end unless it is null or already in the list.
 */
fun <T> MutableList<T>.addNotRepeat(item: T?) {
    if (item != null && !contains(item)) add(item)
}

/**
 * Inserts the item at index unless it is null or already in the list.
 */
fun <T> MutableList<T>.addNotRepeatAt(item: T?, index: Int) {
    // The index must be in 0..size, or add throws IndexOutOfBoundsException.
    if (item != null && !contains(item)) add(index, item)
}

/**
 * Moves the item at from to index to, shifting the ones between: [a, b, c] with 0 to 2 gives [b, c, a].
 */
fun <T> MutableList<T>.insertMoveAt(from: Int, to: Int) {
    // removeAt runs first, so to counts positions in the shortened list; for example, [a, b, c]
    // with 2 to 0 gives [c, a, b].
    add(to, removeAt(from))
}

/**
 * This always makes a new ArrayList, even when the receiver already is one, so later changes do
 * not reach the source.
 */
fun <T> Iterable<T>?.toArrayList(): ArrayList<T> = if (this == null) ArrayList() else ArrayList(toList())

/**
 * The indices from this number up to the list's size, exclusive; a null list gives none.
 */
fun Int.toListSize(list: Collection<*>?): IntRange = this until list.nullSize()

/**
 * For example, 1.toArraySize(arrayOf(a, b, c)) is 1..2; a start at or past the size gives an empty
 * range.
 */
fun Int.toArraySize(array: Array<*>?): IntRange = this until array.nullSize()
