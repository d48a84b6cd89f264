/*
 * One method that receives each request's Disposable. NoNetObserver is a shared instance whose add
 * ignores it.
 */
package com.zalrorel.winkchat.model.http;

import io.reactivex.disposables.Disposable;

/**
 * Owner of running requests: screens and managers keep the Disposable of each request they start
 * and dispose of them when they end.
 */
public interface INetObserver {

    /**
     * Called from onSubscribe, before any result is delivered.
     */
    void add(Disposable d);

    /**
     * For requests that no screen owns: they are not kept and run until they end.
     */
    class NoNetObserver implements INetObserver {
        /**
         * Created eagerly when the class loads, so every caller shares this one instance.
         */
        private static final NoNetObserver instance = new NoNetObserver();

        public static NoNetObserver getInstance() {
            return instance;
        }

        @Override
        public void add(Disposable d) {
        }
    }
}
