/*
 * Copies a collection into an array while tolerating a size that changes during iteration. The
 * array is sized from size(), grown by about half when the iterator yields more, and trimmed when
 * it yields fewer. The second variant fills the caller's array when it fits; otherwise it
 * allocates one of the same component type.
 */
package internal

private val EMPTY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0)
        return EMPTY
    val it = collection.iterator()
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by roughly 1.5x: i=10 gives (31)>>>1 = 15.
            var newSize = ((i * 3) + 1).ushr(1)
            // Large i makes i*3 overflow, so the new size is capped at Int.MAX_VALUE - 2. If i
            // already reached that cap, OutOfMemoryError is thrown.
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // The iterator ended early, so the result is trimmed to the i elements written.
            return result.copyOf(i)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> toArray(collection: Collection<*>, array: Array<T>?): Array<T> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) array[0] = null as T
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null as T
        return array as Array<T>
    }
    var result = if (size <= array.size) {
        array
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
    }
    var i = 0
    while (true) {
        result[i++] = it.next() as T
        if (i >= result.size) {
            if (!it.hasNext()) return result
            var newSize = ((i * 3) + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize) as Array<T>
        } else if (!it.hasNext()) {
            // When the caller's array is reused, null after the last element marks the end. Slots
            // past it are left untouched.
            if (result === array) {
                @Suppress("CAST_NEVER_SUCCEEDS")
                array[i] = null as T
                return array as Array<T>
            }
            return result.copyOf(i) as Array<T>
        }
    }
}
