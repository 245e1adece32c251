package com.britevik.outbound.core.model

/** Record returned by the API; an empty id means it has not been saved yet. */
interface ApiRecord {
    val id: String
    /**
     * Only an exactly empty id counts as new; whitespace counts as saved.
     */
    val isNew: Boolean get() = id.isEmpty()
}
