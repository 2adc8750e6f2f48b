/*
 * A process-wide holder of one callback; register replaces any earlier callback and does not queue
 * it.
 */
package storage

/** The pending storage access grant: the callback waiting for its answer. */
class StorageAccessRequest private constructor() {
    private var callback: ((Boolean) -> Unit)? = null

    fun register(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    companion object {
        val current = StorageAccessRequest()
    }
}
