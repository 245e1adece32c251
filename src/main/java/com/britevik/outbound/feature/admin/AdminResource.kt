package com.britevik.outbound.feature.admin

/**
 * One admin-managed entity: its [key] in routes, the [title] shown in the hub and lists, the API
 * [path] it reads, and [load], which fetches the records and maps them to [AdminRow]s.
 */
class AdminResource(
    val key: String,
    val title: String,
    val path: String,
    val load: suspend () -> List<AdminRow>,
)
