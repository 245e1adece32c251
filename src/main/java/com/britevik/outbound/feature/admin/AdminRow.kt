package com.britevik.outbound.feature.admin

/**
 * One record in an admin list: a [title] with an optional [subtitle] and [badge], and the
 * label/value pairs shown when the row is expanded.
 */
data class AdminRow(
    val id: String,
    val title: String,
    val subtitle: String?,
    val badge: String?,
    val detailFields: List<Pair<String, String>>,
)

/**
 * Label/value pairs for a record's expanded view, in the order given. Null values are left out;
 * lists are joined with commas and everything else is shown through toString().
 */
fun fieldsOf(vararg fields: Pair<String, Any?>): List<Pair<String, String>> =
    fields.mapNotNull { (label, value) ->
        when (value) {
            null -> null
            is List<*> -> label to value.joinToString(", ")
            else -> label to value.toString()
        }
    }
