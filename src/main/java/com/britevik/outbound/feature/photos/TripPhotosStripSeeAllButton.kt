package com.britevik.outbound.feature.photos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Trailing "See all" button of the trip photos strip. */
internal fun TripPhotosStripSeeAllButton(onSeeAll: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    TextButton(onClick = onSeeAll) { Text("See all") }
}
