/*
 * Stand-in for the Realm database (no native library for this JVM): in memory, one per app. Results
 * stay live: each commit refreshes them and tells their listeners on the looper that added them.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(private val app: Context) {
    internal val objects = CopyOnWriteArrayList<RealmObject>()
    private val liveResults = Collections.newSetFromMap(WeakHashMap<RealmResults<*>, Boolean>())
    private val writeLock = ReentrantLock()
    internal val open = AtomicInteger()

    /** Hands back an instance that getDefaultInstance gave; the data stays. */
    fun close() {
        open.decrementAndGet()
    }

    fun beginTransaction() = writeLock.lock()

    fun commitTransaction() {
        writeLock.unlock()
        synchronized(liveResults) { liveResults.toList() }.forEach { it.refresh() }
    }

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(this, clazz)

    /**
     * Real Realm returns a managed copy and throws outside a write transaction; this stub keeps
     * the same object and checks nothing.
     */
    fun <E : RealmObject> copyToRealm(obj: E): E = obj.also { it.realm = this; objects.add(it) }

    internal fun watch(results: RealmResults<*>) = synchronized(liveResults) { liveResults.add(results) }

    companion object {
        @Volatile
        private var current: Realm? = null

        /** Opens the database of the context's app; a new app starts empty. */
        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            // Real Realm's init keeps stored data; this stub starts empty whenever the application
            // context differs.
            if (current?.app !== context.applicationContext) current = Realm(context.applicationContext)
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = (current ?: throw IllegalStateException("Call Realm.init(context) first")).apply { open.incrementAndGet() }
    }
}

abstract class RealmObject {
    @Transient
    internal var realm: Realm? = null

    /** False once the object is deleted from its database. */
    val isValid: Boolean get() = realm?.objects?.contains(this) ?: true

    fun deleteFromRealm() {
        // Real Realm throws outside a write transaction or for an unmanaged object; this stub
        // checks neither.
        realm?.objects?.remove(this)
    }
}

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}

class RealmQuery<E : RealmObject> internal constructor(internal val realm: Realm, private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()

    /** Keeps the objects whose field of that name holds value. */
    fun equalTo(field: String, value: Any?) = apply {
        val javaField = clazz.getDeclaredField(field).apply { isAccessible = true }
        conditions += { javaField.get(it) == value }
    }

    fun findFirst(): E? = matches().firstOrNull()

    fun findAll() = RealmResults(this, matches())

    /** Empty until the query has loaded on this thread's looper, which tells the listeners. */
    fun findAllAsync() = RealmResults(this, emptyList()).also { Handler(Looper.myLooper()!!).post(it::refresh) }

    internal fun matches() = realm.objects.filterIsInstance(clazz).filter { obj -> conditions.all { it(obj) } }
}

class RealmResults<E : RealmObject> internal constructor(private val query: RealmQuery<E>, @Volatile private var items: List<E>) : AbstractList<E>() {
    private val listeners = CopyOnWriteArrayList<Pair<Handler, RealmChangeListener<RealmResults<E>>>>()

    init {
        query.realm.watch(this)
    }

    override val size get() = items.size

    override fun get(index: Int) = items[index]

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners += Handler(Looper.myLooper()!!) to listener
    }

    fun removeAllChangeListeners() = listeners.clear()

    internal fun refresh() {
        items = query.matches()
        listeners.forEach { entry -> entry.first.post { if (entry in listeners) entry.second.onChange(this) } }
    }
}
