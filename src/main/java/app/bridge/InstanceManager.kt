package app.bridge

import java.util.IdentityHashMap

/** The native instances that Dart refers to by identifier. */
class InstanceManager {
    private val instances = HashMap<Long, Any>()
    private val identifiers = IdentityHashMap<Any, Long>()
    private var nextIdentifier = 65536L

    // An instance that is already held keeps its identifier.
    fun addInstance(instance: Any): Long =
        identifiers.getOrPut(instance) { nextIdentifier++.also { instances[it] = instance } }

    fun containsInstance(instance: Any?): Boolean = identifiers.containsKey(instance)

    fun getIdentifier(instance: Any?): Long? = identifiers[instance]

    @Suppress("UNCHECKED_CAST")
    fun <T> remove(identifier: Long, callback: InstanceCallback): T? {
        val instance = instances.remove(identifier) ?: return null
        identifiers.remove(instance)
        callback.onRemoved(identifier)
        return instance as T
    }
}
