/*
 * Builds a dynamic proxy for a listener interface that passes each call on to every registered
 * listener, so callers hold one object and call it as if it were a single listener. The interface
 * must extend ListenersInterface. The handler intercepts that interface's four methods to manage
 * its private list, and replays every other interface method on each listener with the same
 * arguments. Results of listener calls are discarded and the proxy returns Unit.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.addNotRepeat
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object InterfaceEventDistributionUtil {

    inline fun <reified T : InterfaceEventDistributionUtil.ListenersInterface<T>> create(): T {
        val interfaceClasses = arrayOf<Class<*>>(T::class.java)

        val interfaceLoader = InterfaceEventDistributionUtil.ListenersInterface::class.java.classLoader

        // A new handler is made for each proxy, so each proxy keeps its own separate listener
        // list.
        val listeners = java.lang.reflect.Proxy.newProxyInstance(interfaceLoader, interfaceClasses, InterfaceEventDistributionHandler<T>())

        return listeners as T
    }

    class InterfaceEventDistributionHandler<T : InterfaceEventDistributionUtil.ListenersInterface<T>> : java.lang.reflect.InvocationHandler {

        private val list = ArrayList<T>()

        override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
            if (method.declaringClass == Object::class.java) {
                return method.invoke(this, *(args ?: return method.invoke(this)))
            }
            if (method.declaringClass == InterfaceEventDistributionUtil.ListenersInterface::class.java) {
                when (method.name) {
                    "getListeners" -> {
                        return list
                    }
                    "removeListener" -> {
                        list.remove(args?.get(0))
                    }
                    "addListener" -> {
                        list.addNotRepeat(args?.get(0) as? T)
                    }
                    "clearListener" -> {
                        list.clear()
                    }
                }

            } else {
                // Iterating over a copy lets a listener add or remove listeners during the
                // callback without disturbing this loop.
                ArrayList(list).forEach {
                    if (args == null) {
                        method.invoke(it)
                    } else {
                        method.invoke(it, *args)
                    }
                }
            }
            return Unit
        }

    }

    interface ListenersInterface<T> {

        /**
         * These default bodies run only when a class implements the interface directly; on the
         * proxy the handler intercepts these calls instead.
         */
        fun getListeners(): List<T> {
            return ArrayList<T>()
        }

        fun addListener(listener: T?) {

        }

        fun removeListener(listener: T?) {

        }

        fun clearListener() {

        }
    }
}
