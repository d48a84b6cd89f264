/*
 * One process-wide instance holds a map from tag to a CompositeDisposable, and every access is
 * under the instance's lock.
 */
package com.zalrorel.winkchat.bus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps subscriptions under a tag, so that a screen can dispose of all of its own at once.
 */
class DisposableManager private constructor() {
    private val disposables = HashMap<String, CompositeDisposable>()

    @Synchronized
    fun add(tag: String, d: Disposable) {
        // The first add under a tag creates its group.
        disposables.getOrPut(tag) { CompositeDisposable() }.add(d)
    }

    @Synchronized
    fun clear(tag: String) {
        // The group is removed before it is disposed. A later add under the same tag therefore
        // starts a fresh group, instead of landing in a disposed composite that would dispose it
        // at once.
        disposables.remove(tag)?.dispose()
    }

    companion object {
        private val instance = DisposableManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
