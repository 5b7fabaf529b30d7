/*
 * Implements both forms of Collection.toArray by iterating instead of trusting size, so the result
 * holds exactly the elements the iterator yields even when the count differs from size. Arrays
 * grow by half when more elements arrive and are trimmed when fewer do.
 */
package runtime.jvm.internal

import java.util.Arrays

/**
 * This shared zero-length array is returned for every empty result of the no-argument form.
 */
private val EMPTY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = this.size
    val result: Array<Any?> = when {
        // A size of zero and an iterator with nothing to yield both return EMPTY.
        size == 0 -> EMPTY
        else -> {
            val iterator = this.iterator()
            if (!iterator.hasNext()) {
                EMPTY
            } else {
                var array = arrayOfNulls<Any>(size)
                var count = 0
                while (true) {
                    array[count++] = iterator.next()
                    if (count >= array.size) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        // grow by half; if that overflows, fall back to the largest allowed size
                        val grown = (count * 3 + 1).ushr(1)
                        // For a count of 4, grown is 13 ushr 1 = 6. When count * 3 + 1 overflows
                        // Int, grown is not above count and the size jumps to 2147483645, failing
                        // only if the array is already that large.
                        val newSize: Int = if (grown > count) grown else if (count < 2147483645) 2147483645 else throw OutOfMemoryError()
                        array = Arrays.copyOf(array, newSize)
                    } else if (!iterator.hasNext()) {
                        // fewer elements than the reported size: trim to what was read
                        array = Arrays.copyOf(array, count)
                        break
                    }
                }
                array
            }
        }
    }

    return result
}

fun Collection<*>.toArray(array: Array<Any?>?): Array<Any?> {
    if (array == null) {
        throw NullPointerException()
    }
    var result: Array<Any?> = array
    val size = this.size
    // An empty collection leaves the caller's array in place and nulls slot 0, so a reader sees
    // where the elements end.
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }

        return array
    } else {
        val iterator = this.iterator()
        if (!iterator.hasNext()) {
            if (array.size > 0) {
                array[0] = null
            }

            return array
        } else {
            if (size <= array.size) {
                result = array
            } else {
                // When the caller's array is too small, a new array of its component type with the
                // reported size is allocated through reflection.
                result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }

            var count = 0
            while (true) {
                result[count++] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }

                    // grow by half; if that overflows, fall back to the largest allowed size
                    val grown = (count * 3 + 1).ushr(1)
                    result = Arrays.copyOf(result, if (grown > count) grown else if (count < 2147483645) 2147483645 else throw OutOfMemoryError())
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // the caller's array was large enough: mark the end of the elements
                        array[count] = null
                        return array
                    }
                    // A new or grown array that was not filled is trimmed to the number of
                    // elements read.
                    return Arrays.copyOf(result, count)
                }
            }
        }
    }
}
