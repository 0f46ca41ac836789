package util

/** Helpers for the nullable `data` of an API answer. */

/** The list, or an empty one when the answer had none. */
fun <T> List<T>?.orDefault(): List<T> = this ?: emptyList()

/** The data; an answer without data is an error. */
fun <T> T?.requireData(): T = this ?: throw IllegalStateException("response data is null")

/** The data; an answer without data is an error. */
fun <T> T?.orThrow(): T = requireData()

/** The data; an answer without data is an error. */
fun <T> unwrapData(data: T?): T = data.requireData()
