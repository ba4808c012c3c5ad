/*
 * Wraps an ArrayDeque so that every call runs under the same lock. Items are added at the back,
 * and remove and peek also work at the back, which gives last-in-first-out order; first reads the
 * front.
 */
package com.miravo.cfr.adapter

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SafeDeque<T> {
    private val deque = ArrayDeque<T>()
    private val lock = ReentrantLock()

    fun add(item: T) = lock.withLock {
        deque.addLast(item)
    }

    /**
     * Returns null instead of throwing when the deque is empty.
     */
    fun remove(): T? = lock.withLock {
        if (deque.isEmpty()) null else deque.removeLast()
    }

    /**
     * Removes only the first matching occurrence and reports whether one was found.
     */
    fun remove(item: T): Boolean = lock.withLock {
        deque.remove(item)
    }

    fun peek(): T? = lock.withLock {
        deque.lastOrNull()
    }

    fun first(): T? = lock.withLock {
        deque.firstOrNull()
    }

    fun size(): Int = lock.withLock {
        deque.size
    }

    val isNotEmpty: Boolean get() = lock.withLock {
        deque.isNotEmpty()
    }
}
