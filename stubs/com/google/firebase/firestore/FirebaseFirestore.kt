// Replacement for Cloud Firestore, which can't be had here: one in-memory database per process,
// queried the way the app calls it, with results handed to listeners on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, CollectionReference>()

    fun collection(path: String) = collections.getOrPut(path) { CollectionReference() }

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance() = instance
    }
}

open class Query internal constructor(private val documents: () -> List<Map<String, Any>>) {
    enum class Direction { ASCENDING, DESCENDING }

    // Like Firestore, ordering by a field leaves out the documents that lack it.
    fun orderBy(field: String, direction: Direction) = Query {
        val order = compareBy<Map<String, Any>> { it[field] as Comparable<*> }
        documents().filter { field in it }
            .sortedWith(if (direction == Direction.DESCENDING) order.reversed() else order)
    }

    fun get(): Task<QuerySnapshot> = Tasks.call { QuerySnapshot(documents().map(::QueryDocumentSnapshot)) }
}

class CollectionReference internal constructor(
    private val stored: MutableList<Map<String, Any>> = mutableListOf()
) : Query({ stored.toList() }) {
    // Returns nothing and assigns no document ID, while Firestore's add returns a Task with the
    // new document's reference.
    fun add(data: Map<String, Any>) {
        stored.add(data.toMap())
    }
}

class QuerySnapshot(documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> by documents

class QueryDocumentSnapshot(val data: Map<String, Any>)
