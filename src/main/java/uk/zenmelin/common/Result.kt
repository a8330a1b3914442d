/*
 * A result holding either a value of type T or a thrown Throwable.
 */
package uk.zenmelin.common

sealed class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()
    class Error(val exception: Throwable) : Result<Nothing>()
}
