/*
 * String predicate that returns false for every input it is given.
 */
package com.zalrorel.winkchat.avchat

object FastCallPredicate : (String) -> Boolean {
    override fun invoke(it: String) : Boolean {
        return false
    }
}
