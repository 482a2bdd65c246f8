// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks), which can't be
// had here: a task that already holds its result, with the one member the SDK calls.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(private val result: T) {
    /** The result is there already, so the listener is called at once. */
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        // Caller's thread, not the main one.
        listener.onSuccess(result)
        return this
    }
}
