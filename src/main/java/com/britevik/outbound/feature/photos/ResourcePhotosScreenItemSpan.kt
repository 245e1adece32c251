package com.britevik.outbound.feature.photos

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps each grid index to the span of the item at that index. */
class ResourcePhotosScreenItemSpan<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Runs the span lambda with the grid's scope as receiver, so it can read maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
