/*
 * Outcome of a save: a single Success object, or a Failure holding the exception.
 */
package editor

sealed class SaveResult {
    object Success : SaveResult()

    class Failure(val exception: Exception) : SaveResult()
}
